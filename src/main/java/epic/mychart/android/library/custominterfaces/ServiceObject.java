package epic.mychart.android.library.custominterfaces;

/**
 * An object that a service returns: getObject and getList read the reply into a class of this type.
 */
public interface ServiceObject {
}
