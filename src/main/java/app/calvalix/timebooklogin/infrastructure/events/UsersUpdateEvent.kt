/*
 * Declares an empty marker class whose instances carry no data.
 */
package app.calvalix.timebooklogin.infrastructure.events

class UsersUpdateEvent
