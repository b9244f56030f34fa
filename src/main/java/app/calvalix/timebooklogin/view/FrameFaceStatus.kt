/*
 * Lists three frame states, WHITE, RED and GREEN, in declaration order.
 */
package app.calvalix.timebooklogin.view

enum class FrameFaceStatus {
    WHITE,
    RED,
    GREEN
}
