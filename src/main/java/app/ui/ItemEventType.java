/*
 * Lists fourteen item event kinds; reordering them shifts each constant's ordinal() value.
 */
package app.ui;

public enum ItemEventType{
    CHANGE,
    NO_MORE_LOAD,
    FILTER,
    UNDO,
    ADD_SUB_ITEM,

    REM_SUB_ITEM,
    MOVE,

    LINK,

    UNLINK,

    SELECTION,
    MERGE,
    SPLIT,
    EXPANDED,
    COLLAPSED;
}
