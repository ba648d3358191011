package app.data.model;

/**
 * Shared constants: the local-notification channel's name and the date pattern of file rows.
 */
public class DateFormats {
    public static final String channelName = "Downloads and reminders";
    public static final String DATE_FORMAT = "dd.MM.yyyy";
}
