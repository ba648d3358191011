/*
 * Lists six filters: four media types, downloads, and all files.
 */
package app.data.model

enum class MediaFilter { VIDEO, AUDIO, IMAGES, DOWNLOADS, DOCUMENTS, ALL_FILES }
