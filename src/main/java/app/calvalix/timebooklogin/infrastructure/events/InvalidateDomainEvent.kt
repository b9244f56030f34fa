/*
 * Declares an empty marker class, so only its type carries meaning.
 */
package app.calvalix.timebooklogin.infrastructure.events

class InvalidateDomainEvent
