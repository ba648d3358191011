/*
 * Groups one or two file items under a date; the second item defaults to null.
 */
package app.data.model

data class GalleryItem(val date: String, val first: FileItem, var second: FileItem? = null)
