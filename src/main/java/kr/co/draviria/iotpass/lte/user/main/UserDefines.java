/*
 * Holds string keys for intent extras and an admin password read from a system property when the
 * class loads.
 */
package kr.co.draviria.iotpass.lte.user.main;

public class UserDefines {

	/**
	 * The door name, address and phone number keys all share one package-prefixed namespace.
	 */
	public static final String KEY_INTENT_EXTRA_DOOR_NAME = "kr.co.draviria.iotpass.lte.user.main.intent.extra.door.name";
	public static final String KEY_INTENT_EXTRA_DOOR_ADDRESS = "kr.co.draviria.iotpass.lte.user.main.intent.extra.door.address";
	public static final String KEY_INTENT_EXTRA_PHONE_NUMBER = "kr.co.draviria.iotpass.lte.user.main.intent.extra.door.phone.number";

	/**
	 * This key carries a command as a byte array extra.
	 */
	public static final String KEY_INTENT_EXTRA_COMMAND_BYTE_ARRAY_VALUE = "kr.co.draviria.iotpass.lte.user.main.intent.extra.door.command.byte.array.value";

	/** The setting (system property) "iotpass.admin.password"; null when it is not set. */
	public static final String ADMIN_PASSWORD = System.getProperty("iotpass.admin.password");
}
