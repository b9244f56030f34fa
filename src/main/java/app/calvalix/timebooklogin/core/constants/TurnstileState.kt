/*
 * Two turnstile states: opened, and a turn has been made.
 */
package app.calvalix.timebooklogin.core.constants

enum class TurnstileState{
    Opened,
    TurnIsMade
}
