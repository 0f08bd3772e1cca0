/*
 * Turns a characteristic's raw bytes into a command name by testing ASCII prefixes, each with its
 * own minimum length, and returns null when none match.
 */
package kr.co.draviria.iotpass.lte.user.utils;

import android.bluetooth.BluetoothGattCharacteristic;

public class CommandParser {

    public static String getCommand(BluetoothGattCharacteristic characteristic) {
        String cmd =  null;
        byte[] value = characteristic.getValue();

        // Each prefix needs bytes past itself: BLE needs 7, MODEON 8, MODEOFF and MODEGET 9, WORK
        // 6, so a bare six-byte "MODEON" yields null.
        if( value.length > 6 && value[0] == 'B' && value[1] == 'L' && value[2] == 'E' ) {
            cmd = "BLE";
        }

        if(  value.length > 7 && value[0] == 'M' && value[1] == 'O' && value[2] == 'D' && value[3] == 'E' && value[4] == 'O' && value[5] == 'N' ) {
            cmd = "MODEON";
        }

        if(  value.length > 8 && value[0] == 'M' && value[1] == 'O' && value[2] == 'D' && value[3] == 'E' && value[4] == 'O' && value[5] == 'F' && value[6] == 'F' ) {
            cmd = "MODEOFF";
        }

        if(  value.length > 8 && value[0] == 'M' && value[1] == 'O' && value[2] == 'D' && value[3] == 'E' && value[4] == 'G' && value[5] == 'E' && value[6] == 'T' ) {
            cmd = "MODEGET";
        }

        if( value.length > 5 && value[0] == 'W' && value[1] == 'O' && value[2] == 'R' && value[3] == 'K' ) {
            cmd = "WORK";
        }

        // The prefixes disagree by index 5 at the latest, so at most one test matches and the
        // order of the ifs never changes the result.
        return cmd;
    }

}
