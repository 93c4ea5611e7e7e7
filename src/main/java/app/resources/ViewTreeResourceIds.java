/*
 * Holds one constant resource ID, assigned once in the static initializer.
 */
package app.resources;

public abstract class ViewTreeResourceIds
{
    static
    {
        view_tree_view_model_store_owner = 2131363327;
    }

    public static final int view_tree_view_model_store_owner;
}
