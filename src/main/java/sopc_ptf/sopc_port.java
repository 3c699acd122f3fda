package sopc_ptf;

/** A MASTER or SLAVE section of a module. */
public class sopc_port extends sopc_element
{
	public String get_bus_type()			{ return get_sbi_assignment("Bus_Type"); }
	public sopc_module get_parent_module()	{ return (sopc_module)get_parent(); }

	public String get_description(String default_description)
	{
		String desc = get_sbi_assignment("Description");
		return desc.equals("") ? default_description : desc;
	}
}
