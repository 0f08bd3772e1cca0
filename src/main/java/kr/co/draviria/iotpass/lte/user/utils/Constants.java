/*
 * Supplies fixed key strings and nothing else, with no methods and no state beyond the constants.
 * Each value is the shared prefix plus the field's own name, and field names are unique within a
 * class, so every constant here has a different key text. A constant fixes only the key; the type
 * and meaning of whatever is stored under it are set by the code that writes and reads it.
 */
package kr.co.draviria.iotpass.lte.user.utils;

/**
 * Holds key strings. Every value is "kr.co.draviria.iotpass.lte.user.backgroundservices." followed
 * by the field's own name. For example, EXTRA_LOG maps to "...backgroundservices.EXTRA_LOG". The
 * prefix names the backgroundservices package even though this class lives in utils. Keys are
 * matched by exact string equality, so changing a value detaches any code that still writes or
 * reads the old text. These are compile-time constants, which Java inlines into every user, so a
 * changed value takes effect only after all users are recompiled.
 */
public class Constants {
	/**
	 * EXTRA_LOG's text is the leading part of EXTRA_LOG2's, so a startsWith test on the first
	 * would also match the second.
	 */
	public static final String EXTRA_LOG = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_LOG";
	public static final String EXTRA_LOG2 = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_LOG2";
	public static final String EXTRA_DEVICE_ADDRESS = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_DEVICE_ADDRESS";
	/**
	 * EXTRA_BYTE_VALUE, EXTRA_BYTE_UUID_VALUE and EXTRA_BYTE_INSTANCE_VALUE are three separate
	 * keys, so a value put under one is not visible under the others; readers must use the same
	 * field the writer used.
	 */
	public static final String EXTRA_BYTE_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_BYTE_VALUE";
	public static final String EXTRA_RSSI_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_RSSI_VALUE";
	public static final String EXTRA_BYTE_UUID_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_BYTE_UUID_VALUE";
	public static final String EXTRA_BYTE_INSTANCE_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_BYTE_INSTANCE_VALUE";

	/**
	 * These service UUID and instance keys are distinct strings from the EXTRA_BYTE_ UUID and
	 * instance keys above, even though the names overlap.
	 */
	public static final String EXTRA_BYTE_SERVICE_UUID_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_BYTE_SERVICE_UUID_VALUE";
	public static final String EXTRA_BYTE_SERVICE_INSTANCE_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_BYTE_SERVICE_INSTANCE_VALUE";

	/**
	 * This descriptor instance key shares no text with EXTRA_DESCRIPTOR_BYTE_VALUE or
	 * EXTRA_DESCRIPTOR_VALUE below beyond the common start, so each is its own slot.
	 */
	public static final String EXTRA_BYTE_DESCRIPTOR_INSTANCE_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_BYTE_DESCRIPTOR_INSTANCE_VALUE";


    /**
     * The names say single byte and byte array, but the key text enforces neither type, so writer
     * and reader must agree on what is stored under each.
     */
    public static final String EXTRA_COMMAND_BYTE_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_COMMAND_BYTE_VALUE";
    public static final String EXTRA_COMMAND_BYTE_ARRAY_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_COMMAND_BYTE_ARRAY_VALUE";

	public static final String EXTRA_CSC_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_CSC_VALUE";
	public static final String EXTRA_HRM_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_HRM_VALUE";
	public static final String EXTRA_RSC_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_RSC_VALUE";
	public static final String EXTRA_PNP_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_PNP_VALUE";
	/**
	 * EXTRA_MNS_VALUE differs from EXTRA_MONS_VALUE further down by one letter; they are separate
	 * keys, so choosing the wrong one reaches a different slot.
	 */
	public static final String EXTRA_MNS_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_MNS_VALUE";
	public static final String EXTRA_SPRESSURE_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_SPRESSURE_VALUE";
	public static final String EXTRA_SEND_DATA_ROW_STATUS = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_SEND_DATA_ROW_STATUS";
	public static final String EXTRA_VERIFY_ROW_STATUS = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_VERIFY_ROW_STATUS";
	public static final String EXTRA_PROGRAM_ROW_STATUS = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_PROGRAM_ROW_STATUS";
	public static final String EXTRA_RCDL_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_RCDL_VALUE";

	/**
	 * Sensor type and scan keys come in pairs for ACC, SPRESSURE and STEMP, with
	 * EXTRA_ACC_FILTER_VALUE and the SPRESSURE threshold as extra keys; EXTRA_SPRESSURE_VALUE
	 * above is yet another separate key.
	 */
	public static final String EXTRA_ACC_SENSOR_TYPE_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_ACC_SENSOR_TYPE_VALUE";
	public static final String EXTRA_ACC_SENSOR_SCAN_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_ACC_SENSOR_SCAN_VALUE";
	public static final String EXTRA_ACC_FILTER_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_ACC_FILTER_VALUE";
	public static final String EXTRA_SPRESSURE_SENSOR_TYPE_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_SPRESSURE_SENSOR_TYPE_VALUE";
	public static final String EXTRA_SPRESSURE_SENSOR_SCAN_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_SPRESSURE_SENSOR_SCAN_VALUE";
	public static final String EXTRA_STEMP_SENSOR_TYPE_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_STEMP_SENSOR_TYPE_VALUE";
	public static final String EXTRA_STEMP_SENSOR_SCAN_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_STEMP_SENSOR_SCAN_VALUE";
	public static final String EXTRA_SPRESSURE_THRESHOLD_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_SPRESSURE_THRESHOLD_VALUE";
	public static final String EXTRA_VERIFY_EXIT_BOOTLOADER = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_VERIFY_EXIT_BOOTLOADER";
	/**
	 * EXTRA_VERIFY_ROW_CHECKSUM and EXTRA_VERIFY_CHECKSUM_STATUS share words but not text, so they
	 * are separate keys, as is EXTRA_VERIFY_ROW_STATUS above.
	 */
	public static final String EXTRA_VERIFY_ROW_CHECKSUM = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_VERIFY_ROW_CHECKSUM";
	public static final String EXTRA_VERIFY_CHECKSUM_STATUS = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_VERIFY_CHECKSUM_STATUS";
	/**
	 * EXTRA_START_ROW and EXTRA_END_ROW are two independent strings; any relation between the
	 * values stored under them is kept by the code using them.
	 */
	public static final String EXTRA_START_ROW = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_START_ROW";
	public static final String EXTRA_END_ROW = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_END_ROW";

	public static final String EXTRA_ALERT_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_ALERT_VALUE";
	public static final String EXTRA_CAPBUTTONS_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_CAPBUTTONS_VALUE";
	public static final String EXTRA_CAPSLIDER_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_CAPSLIDER_VALUE";
	public static final String EXTRA_CAPPROX_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_CAPPROX_VALUE";
    public static final String EXTRA_HTM_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_HTM_VALUE";
    /**
     * These two names join RR and EE directly to VALUE with no underscore, and the key text copies
     * that exactly, so a key typed as EXTRA_HRM_RR_VALUE would not match.
     */
    public static final String EXTRA_HRM_RRVALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_HRM_RRVALUE";
    public static final String EXTRA_HRM_EEVALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_HRM_EEVALUE";

	public static final String EXTRA_CHARACTERISTIC_ERROR_MESSAGE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_CHARACTERISTIC_ERROR_MESSAGE";
    /**
     * EXTRA_DESCRIPTOR_BYTE_VALUE's text is the leading part of both _UUID keys below, and it
     * differs from EXTRA_DESCRIPTOR_VALUE further down; all four are separate keys.
     */
    public static final String EXTRA_DESCRIPTOR_BYTE_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_DESCRIPTOR_BYTE_VALUE";
    public static final String EXTRA_DESCRIPTOR_BYTE_VALUE_UUID = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_DESCRIPTOR_BYTE_VALUE_UUID";
    public static final String EXTRA_DESCRIPTOR_BYTE_VALUE_CHARACTERISTIC_UUID = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_DESCRIPTOR_BYTE_VALUE_CHARACTERISTIC_UUID";
    public static final String EXTRA_ERROR_OTA = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_ERROR_OTA";

    /**
     * EXTRA_BTL_VALUE and EXTRA_BSL_VALUE differ by one letter, as do EXTRA_HRM_VALUE and
     * EXTRA_HRS_VALUE; each is its own key, so a one-letter slip reaches a different slot.
     */
    public static final String EXTRA_BTL_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_BTL_VALUE";
    public static final String EXTRA_BSL_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_BSL_VALUE";
    public static final String EXTRA_SNS_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_SNS_VALUE";
    public static final String EXTRA_HSL_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_HSL_VALUE";
    public static final String EXTRA_DESCRIPTOR_REPORT_REFERENCE_ID = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_DESCRIPTOR_REPORT_REFERENCE_ID";
    public static final String EXTRA_DESCRIPTOR_REPORT_REFERENCE_TYPE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_DESCRIPTOR_REPORT_REFERENCE_TYPE";

	/**
	 * The key text keeps the PRESURE spelling of the field names, so code must refer to these
	 * fields rather than retype the string; SYSTOLIC_VALUE is not a leading part of
	 * SYSTOLIC_UNIT_VALUE, so value and unit keys never collide.
	 */
	public static final String EXTRA_PRESURE_SYSTOLIC_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_PRESURE_SYSTOLIC_VALUE";
	public static final String EXTRA_PRESURE_SYSTOLIC_UNIT_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_PRESURE_SYSTOLIC_UNIT_VALUE";
	public static final String EXTRA_PRESURE_DIASTOLIC_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_PRESURE_DIASTOLIC_VALUE";
	public static final String EXTRA_PRESURE_DIASTOLIC_UNIT_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_PRESURE_DIASTOLIC_UNIT_VALUE";

	public static final String EXTRA_HRS_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_HRS_VALUE";
	public static final String EXTRA_RGB_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_RGB_VALUE";
	public static final String EXTRA_FRS_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_FRS_VALUE";

	// silicon
	public static final String EXTRA_SILICON_ID = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_SILICON_ID";
	/**
	 * EXTRA_SILICON_REV and EXTRA_SILICON_ID are separate from EXTRA_SID_VALUE below; the shorter
	 * name is not an alias for either.
	 */
	public static final String EXTRA_SILICON_REV = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_SILICON_REV";

	public static final String EXTRA_RECORD_ACCESS_CONTROL_POINT = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_RECORD_ACCESS_CONTROL_POINT";
	/**
	 * EXTRA_GLUCOSE_MEASUREMENT's text is the leading part of this key's, so a startsWith test on
	 * the shorter one would also catch this one.
	 */
	public static final String EXTRA_GLUCOSE_MEASUREMENT = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_GLUCOSE_MEASUREMENT";
	public static final String EXTRA_GLUCOSE_MEASUREMENT_CONTEXT = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_GLUCOSE_MEASUREMENT_CONTEXT";

	public static final String EXTRA_POWER_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_POWER_VALUE";
	public static final String EXTRA_DESCRIPTOR_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_DESCRIPTOR_VALUE";
	/**
	 * The X, Y and Z keys are three separate strings, with no link to the EXTRA_ACC_SENSOR_ or
	 * EXTRA_ACC_FILTER_VALUE keys above.
	 */
	public static final String EXTRA_ACCX_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_ACCX_VALUE";
	public static final String EXTRA_ACCY_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_ACCY_VALUE";
	public static final String EXTRA_ACCZ_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_ACCZ_VALUE";
	/**
	 * EXTRA_COMMAND's text is the leading part of EXTRA_COMMAND_BYTE_VALUE and
	 * EXTRA_COMMAND_BYTE_ARRAY_VALUE, so only whole-string matching keeps all three apart.
	 */
	public static final String EXTRA_COMMAND = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_COMMAND";
	public static final String EXTRA_SRS_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_SRS_VALUE";
	public static final String EXTRA_SID_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_SID_VALUE";

	public static final String EXTRA_STEMP_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_STEMP_VALUE";
    public static final String EXTRA_MONS_VALUE = "kr.co.draviria.iotpass.lte.user.backgroundservices.EXTRA_MONS_VALUE";



}
