/*
 * Outcomes that RegisterTask reports to its delegate.
 */
package tasks;

public enum RegisterTaskResult{
    USER_ALREADY_EXISTS,
    OK,
    ERROR;
}
