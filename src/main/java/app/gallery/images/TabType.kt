package app.gallery.images

/**
 * The images tab's order, one per SortOrder of the same ordinal (name, date, size descending, then ascending).
 */
enum class TabType { POPULARITY, TIME, SPEED, ALPHABET, ALPHABET_REVERSED, SIZE }
