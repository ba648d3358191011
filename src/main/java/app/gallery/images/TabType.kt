package app.gallery.images

/**
 * The images tab's order, one per SortOrder of the same ordinal (name, date, size, then their descending forms).
 */
enum class TabType { POPULARITY, ALPHABET_REVERSED, SPEED, ALPHABET, TIME, SIZE }
