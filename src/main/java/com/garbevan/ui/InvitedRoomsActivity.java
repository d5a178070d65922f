/*
 * Declares an empty class with no members; it extends no Android type.
 */
package com.garbevan.ui;

public class InvitedRoomsActivity {
}
