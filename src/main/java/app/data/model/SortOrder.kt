/*
 * Orders by name, date or size, each also with a _DESC variant.
 */
package app.data.model

enum class SortOrder {
    NAME, DATE, SIZE, NAME_DESC, DATE_DESC, SIZE_DESC
}
