/*
 * Names the two content tabs, downloads and media.
 */
package app.data.model

enum class ContentTab { DOWNLOADS, MEDIA }
