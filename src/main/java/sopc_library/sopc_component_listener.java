package sopc_library;

/** Hears of each class added to the library, and of the library's messages (a String). */
public interface sopc_component_listener
{
	public void sopc_component_update(Object o);
}
