/*
 * Kind of change to a connector list: added, removed or edited.
 */
package jalviRex.Typen;

public enum ConnectorListChangedType{
    Add,
    Remove,
    Edit
}
