package app.sort;

/**
 * Has no members. SortDialog implements it.
 */
public interface SortDialogContract {

}
