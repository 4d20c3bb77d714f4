/*
 * Outcomes that ReminderTask reports to its delegate.
 */
package tasks;

public enum ReminderTaskResult{
    OK,
    ERROR,
    INVALID_LOGIN;
}
