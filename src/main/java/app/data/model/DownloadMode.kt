package app.data.model

// Режимы скачивания
enum class DownloadMode {
    /** Максимальное качество */
    MAX_QUALITY,

    /** Максимальная скорость */
    MAX_SPEED
}
