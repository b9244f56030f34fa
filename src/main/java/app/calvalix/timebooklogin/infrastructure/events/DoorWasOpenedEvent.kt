/*
 * Holds one mutable success flag that can be reassigned after construction.
 */
package app.calvalix.timebooklogin.infrastructure.events

class DoorWasOpenedEvent(var success: Boolean)
