/*
 * Pairs a date string with a file item that can be reassigned.
 */
package app.data.model

data class DocumentModel (val date: String, var document: FileItem)
