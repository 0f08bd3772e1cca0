package kr.co.draviria.iotpass.lte.user;

/**
 * Sender id passed to the GCM base service constructor and to GCMRegistrar.register.
 */
public class Constants
{
    // project id of the app from the Google APIs Console
	public static final String PROJECT_ID = "YOUR_GCM_SENDER_ID";
}
