/*
 * Declares an empty class with no fields, methods or superclass besides Object.
 */
package kr.co.draviria.iotpass.lte.user.backgroundservices;

public class BluetoothMyWorker
{
}
