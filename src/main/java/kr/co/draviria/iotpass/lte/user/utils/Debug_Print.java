package kr.co.draviria.iotpass.lte.user.utils;

public class Debug_Print {

	private static boolean debug = true;

	public static boolean getDebug() {
		return Debug_Print.debug;
	}

	public static void LogString(String objName, String obj) {
		if(Debug_Print.getDebug()) {
			System.out.println(objName + " : " + obj);
		}
	}

	public static void LogCharArray(String str) {
		int x, t, y;
		int len = 0;
		char[] tmp;

		if(Debug_Print.getDebug() == false) {
			return ;
		}

		tmp = new char[str.length()];
		tmp = str.toCharArray();
		System.out.println("LogPrint(String) " + str.getClass().getName() + ", size : " + str.length());
		if(str.length() >= 16) {
			len = (str.length() % 16 == 0 ? (str.length() / 16) : (str.length() / 16) + 1);
			for(x = 0; x < len; x++) {
				System.out.printf("Line %03d [%06d]: ", (x + 1), (x * 16));

				if(x >= (str.length() / 16)) {
					for(t = 0; t < (str.length() % 16); t++) {
						logPrintchar(tmp[(x * 16) + t]);
					}
					for(y = 0; y < (16 - (str.length() % 16)); y++) {
						System.out.print("[_____]");
					}
					System.out.print("\t"); // divide
					for(t = 0; t < (str.length() % 16); t++) {
						System.out.print(tmp[(x * 16) + t]);
					}
				} else {
					for(t = 0; t < 16; t++) {
						logPrintchar(tmp[(x * 16) + t]);
					}
					System.out.print("\t"); // divide
					for(t = 0; t < 16; t++) {
						System.out.print(tmp[(x * 16) + t]);
					}
				}
				System.out.println();
			}
		} else {
			System.out.printf("Line %03d [%06d]: ", 1, 0);
			for(x = 0; x < str.length(); x++) {
				logPrintchar(tmp[x]);
			}
			for(y = 0; y < 16 - str.length(); y++) {
				System.out.print("[_____]");
			}
			System.out.print("\t"); // divide
			for(t= 0; t < str.length(); t++) {
				System.out.printf("%c", tmp[t]);
			}
		}
		System.out.println();
	}

	public static void LogByteArray(byte[] tmp) {
		int x, t, y;
		int len = 0;

		if(Debug_Print.getDebug() == false) {
			return ;
		}

		System.out.println("LogPrint(String) " + tmp.getClass().getName() + ", size : " + tmp.length);
		if(tmp.length >= 16) {
			len = (tmp.length % 16 == 0 ? (tmp.length / 16) : (tmp.length / 16) + 1);
			for(x = 0; x < len; x++) {
				System.out.printf("Line %03d [%06d]: ", (x + 1), (x * 16));

				if(x >= (tmp.length / 16)) {
					for(t = 0; t < (tmp.length % 16); t++) {
						logPrintbyte(tmp[(x * 16) + t]);
					}
					for(y = 0; y < (16 - (tmp.length % 16)); y++) {
						System.out.print("[___]");
					}
					System.out.print("\t"); // divide
					for(t = 0; t < (tmp.length % 16); t++) {
					}
				} else {
					for(t = 0; t < 16; t++) {
						logPrintbyte(tmp[(x * 16) + t]);
					}
					System.out.print("\t"); // divide
					for(t = 0; t < 16; t++) {
					}
				}
				System.out.println();
			}
		} else {
			System.out.printf("Line %03d [%06d]: ", 1, 0);
			for(x = 0; x < tmp.length; x++) {
				logPrintbyte(tmp[x]);
			}
			for(y = 0; y < 16 - tmp.length; y++) {
				System.out.print("\t");
			}
			System.out.print("\t"); // divide
			for(t = 0; t < tmp.length; t++) {
				System.out.printf("%c", (tmp[t] & 0xFF));
			}
		}
		System.out.println();
	}

	public static void LogCharArray(char[] tmp) {
		int x, t, y;
		int len = 0;

		if(Debug_Print.getDebug() == false) {
			return ;
		}

		System.out.println("LogPrint(String) " + tmp.getClass().getName() + ", size : " + tmp.length);
		if(tmp.length >= 16) {
			len = (tmp.length % 16 == 0 ? (tmp.length / 16) : (tmp.length / 16) + 1);
			for(x = 0; x < len; x++) {
				System.out.printf("Line %03d [%06d]: ", (x + 1), (x * 16));

				if(x >= (tmp.length / 16)) {
					for(t = 0; t < (tmp.length % 16); t++) {
						logPrintchar(tmp[(x * 16) + t]);
					}
					for(y = 0; y < (16 - (tmp.length % 16)); y++) {
						System.out.print("[_____]");
					}
					System.out.print("\t"); // divide
					for(t = 0; t < (tmp.length % 16); t++) {
						System.out.printf("%c", tmp[(x * 16) + t]);
					}
				} else {
					for(t = 0; t < 16; t++) {
						logPrintchar(tmp[(x * 16) + t]);
					}
					System.out.print("\t"); // divide
					for(t = 0; t < 16; t++) {
						System.out.printf("%c", tmp[(x * 16) + t]);
					}
				}
				System.out.println();
			}
		} else {
			System.out.printf("Line %03d [%06d]: ", 1, 0);
			for(x = 0; x < tmp.length; x++) {
				logPrintchar(tmp[x]);
			}
			for(y = 0; y < 16 - tmp.length; y++) {
				System.out.print("[_____]");
			}
			System.out.print("\t"); // divide
			for(t = 0; t < tmp.length; t++) {
				System.out.printf("%c", tmp[t]);
			}
		}
		System.out.println();
	}

	public static void LogIntArray(int[] tmp) {
		int x, t, y;
		int len = 0;

		if(Debug_Print.getDebug() == false) {
			return ;
		}

		System.out.println("LogPrint(String) " + tmp.getClass().getName() + ", size : " + tmp.length);
		if(tmp.length >= 16) {
			len = (tmp.length % 16 == 0 ? (tmp.length / 16) : (tmp.length / 16) + 1);
			for(x = 0; x < len; x++) {
				System.out.printf("Line %03d [%06d]: ", (x + 1), (x * 16));

				if(x >= (tmp.length / 16)) {
					for(t = 0; t < (tmp.length % 16); t++) {
						logPrintbyte(tmp[(x * 16) + t]);
					}
					for(y = 0; y < (16 - (tmp.length % 16)); y++) {
						System.out.print("[___]");
					}
					System.out.print("\t"); // divide
					for(t = 0; t < (tmp.length % 16); t++) {
						System.out.printf("%c", tmp[(x * 16) + t]);
					}
				} else {
					for(t = 0; t < 16; t++) {
						logPrintbyte(tmp[(x * 16) + t]);
					}
					System.out.print("\t"); // divide
					for(t = 0; t < 16; t++) {
						System.out.printf("%c", tmp[(x * 16) + t]);
					}
				}
				System.out.println();
			}
		} else {
			System.out.printf("Line %03d [%06d]: ", 1, 0);
			for(x = 0; x < tmp.length; x++) {
				logPrintbyte(tmp[x]);
			}
			for(y = 0; y < 16 - tmp.length; y++) {
				System.out.print("\t");
			}
			System.out.print("\t"); // divide
			for(t = 0; t < tmp.length; t++) {
				System.out.printf("%c", tmp[t]);
			}
		}
		System.out.println();
	}

	public static void LogByteArray(String str) {

		int x, t, y;
		int len = 0;
		byte[] tmp;

		if(Debug_Print.getDebug() == false) {
			return ;
		}

		tmp = str.getBytes();
		System.out.println("LogPrint(String) " + str.getClass().getName() + ", size : " + tmp.length);
		if(tmp.length >= 16) {
			len = (tmp.length % 16 == 0 ? (tmp.length / 16) : (tmp.length / 16) + 1);
			for(x = 0; x < len; x++) {
				System.out.printf("Line %03d [%06d]: ", (x + 1), (x * 16));

				if(x >= (tmp.length / 16)) {
					for(t = 0; t < (tmp.length % 16); t++) {
						logPrintbyte(tmp[(x * 16) + t]);
					}
					for(y = 0; y < (16 - (tmp.length % 16)); y++) {
						System.out.print("[___]");
					}
					System.out.print("\t"); // divide
					for(t = 0; t < (tmp.length % 16); t++) {
						System.out.printf("%c", (tmp[(x * 16) + t] & 0xFF));
					}
				} else {
					for(t = 0; t < 16; t++) {
						logPrintbyte(tmp[(x * 16) + t]);
					}
					System.out.print("\t"); // divide
					for(t = 0; t < 16; t++) {
						System.out.printf("%c", (tmp[(x * 16) + t] & 0xFF));
					}
				}
				System.out.println();
			}
		} else {
			System.out.printf("Line %03d [%06d]: ", 1, 0);
			for(x = 0; x < tmp.length; x++) {
				logPrintbyte(tmp[x]);
			}
			for(y = 0; y < 16 - tmp.length; y++) {
				System.out.print("\t");
			}
			System.out.print("\t"); // divide
			for(t= 0; t < tmp.length; t++) {
				System.out.printf("%c", (tmp[t] & 0xFF));
			}
		}
		System.out.println();
	}

	public static void LogCharArrayNHEX(char[] tmp) {
		int x, t;
		int len = 0;

		if(Debug_Print.getDebug() == false) {
			return ;
		}

		System.out.println("LogPrint(String) " + tmp.getClass().getName() + ", size : " + tmp.length);
		if(tmp.length >= 16) {
			len = (tmp.length % 16 == 0 ? (tmp.length / 16) : (tmp.length / 16) + 1);
			for(x = 0; x < len; x++) {
				System.out.printf("Line %03d [%06d]: ", (x + 1), (x * 16));

				if(x >= (tmp.length / 16)) {
					for(t = 0; t < (tmp.length % 16); t++) {
						System.out.printf("[%c]", tmp[(x * 16) + t]);
					}
				} else {
					for(t = 0; t < 16; t++) {
						System.out.printf("[%c]", tmp[(x * 16) + t]);
					}
				}
				System.out.println();
			}
		} else {
			System.out.printf("Line %03d [%06d]: ", 1, 0);
			for(t = 0; t < tmp.length; t++) {
				System.out.printf("[%c]", tmp[t]);
			}
		}
		System.out.println();
	}

	public static void LogByteArrayNHEX(byte[] tmp) {
		int x, t;
		int len = 0;

		if(Debug_Print.getDebug() == false) {
			return ;
		}

		System.out.println("LogPrint(String) " + tmp.getClass().getName() + ", size : " + tmp.length);
		if(tmp.length >= 16) {
			len = (tmp.length % 16 == 0 ? (tmp.length / 16) : (tmp.length / 16) + 1);
			for(x = 0; x < len; x++) {
				System.out.printf("Line %03d [%06d]: ", (x + 1), (x * 16));

				if(x >= (tmp.length / 16)) {
					for(t = 0; t < (tmp.length % 16); t++) {
						System.out.printf("[%c]", (tmp[(x * 16) + t] & 0xFF));
					}
				} else {
					for(t = 0; t < 16; t++) {
						System.out.printf("[%c]", (tmp[(x * 16) + t] & 0xFF));
					}
				}
				System.out.println();
			}
		} else {
			System.out.printf("Line %03d [%06d]: ", 1, 0);
			for(t = 0; t < tmp.length; t++) {
				System.out.printf("[%c]", (tmp[t] & 0xFF));
			}
		}
		System.out.println();
	}

	public static void LogIntArrayNHEX(int[] tmp) {
		int x, t;
		int len = 0;

		if(Debug_Print.getDebug() == false) {
			return ;
		}

		System.out.println("LogPrint(String) " + tmp.getClass().getName() + ", size : " + tmp.length);
		if(tmp.length >= 16) {
			len = (tmp.length % 16 == 0 ? (tmp.length / 16) : (tmp.length / 16) + 1);
			for(x = 0; x < len; x++) {
				System.out.printf("Line %03d [%06d]: ", (x + 1), (x * 16));

				if(x >= (tmp.length / 16)) {
					for(t = 0; t < (tmp.length % 16); t++) {
						System.out.printf("[%c]", (char)tmp[(x * 16) + t]);
					}
				} else {
					for(t = 0; t < 16; t++) {
						System.out.printf("[%c]", (char)tmp[(x * 16) + t]);
					}
				}
				System.out.println();
			}
		} else {
			System.out.printf("Line %03d [%06d]: ", 1, 0);
			for(t = 0; t < tmp.length; t++) {
				System.out.printf("[%c]", (char)tmp[t]);
			}
		}
		System.out.println();
	}

	public static void logPrintchar(char tmp) {
		if(tmp == '\u0000') {
			System.out.printf("[_NUL_]"); // 00
		} else if(tmp == '\u0001') {
			System.out.printf("[_SOH_]"); // 01
		} else if(tmp == '\u0002') {
			System.out.printf("[_STX_]"); // 02
		} else if(tmp == '\u0003') {
			System.out.printf("[_ETX_]"); // 03
		} else if(tmp == '\u0004') {
			System.out.printf("[_EOT_]"); // 04
		} else if(tmp == '\u0005') {
			System.out.printf("[_ENQ_]"); // 05
		} else if(tmp == '\u0006') {
			System.out.printf("[_ACK_]"); // 06
		} else if(tmp == '\u0007') {
			System.out.printf("[_BEL_]"); // 07
		} else if(tmp == '\u0008') {
			System.out.printf("[__BS_]"); // 08
		} else if(tmp == '\u0009') {
			System.out.printf("[__HT_]"); // 09
		} else if(tmp == '\n') {
			System.out.printf("[__LF_]"); // 0A
		} else if(tmp == '\u000B') {
			System.out.printf("[__VT_]"); // 0B
		} else if(tmp == '\u000C') {
			System.out.printf("[__FF_]"); // 0C
		} else if(tmp == '\r') {
			System.out.printf("[__CR_]"); // 0D
		} else if(tmp == '\u000E') {
			System.out.printf("[__SO_]"); // 0E
		} else if(tmp == '\u000F') {
			System.out.printf("[__SI_]"); // 0F
		} else if(tmp == '\u0010') {
			System.out.printf("[_DLE_]"); // 10
		} else if(tmp == '\u0011') {
			System.out.printf("[_DC1_]"); // 11
		} else if(tmp == '\u0012') {
			System.out.printf("[_DC2_]"); // 12
		} else if(tmp == '\u0013') {
			System.out.printf("[_DC3_]"); // 13
		} else if(tmp == '\u0014') {
			System.out.printf("[_DC4_]"); // 14
		} else if(tmp == '\u0015') {
			System.out.printf("[_NAK_]"); // 15
		} else if(tmp == '\u0016') {
			System.out.printf("[_SYN_]"); // 16
		} else if(tmp == '\u0017') {
			System.out.printf("[_ETB_]"); // 17
		} else if(tmp == '\u0018') {
			System.out.printf("[_CAN_]"); // 18
		} else if(tmp == '\u0019') {
			System.out.printf("[__EM_]"); // 19
		} else if(tmp == '\u001A') {
			System.out.printf("[_SUB_]"); // 1A
		} else if(tmp == '\u001B') {
			System.out.printf("[_ESC_]"); // 1B
		} else if(tmp == '\u001C') {
			System.out.printf("[__FS_]"); // 1C
		} else if(tmp == '\u001D') {
			System.out.printf("[__GS_]"); // 1D
		} else if(tmp == '\u001E') {
			System.out.printf("[__RS_]"); // 1E
		} else if(tmp == '\u001F') {
			System.out.printf("[__US_]"); // 1F
		} else if(tmp == '\u0020') {
			System.out.printf("[_SPB_]"); // 20
		} else {
			System.out.printf("[x%04X]", (int)tmp);
		}
	}

	public static void logPrintbyte(byte tmp) {
		System.out.printf("[x%02x]", tmp);
	}

	public static void logPrintbyte(int tmp) {
		if(tmp == '\u0000') {
			System.out.printf("[NUL]"); // 00
		} else if(tmp == '\u0001') {
			System.out.printf("[SOH]"); // 01
		} else if(tmp == '\u0002') {
			System.out.printf("[STX]"); // 02
		} else if(tmp == '\u0003') {
			System.out.printf("[ETX]"); // 03
		} else if(tmp == '\u0004') {
			System.out.printf("[EOT]"); // 04
		} else if(tmp == '\u0005') {
			System.out.printf("[ENQ]"); // 05
		} else if(tmp == '\u0006') {
			System.out.printf("[ACK]"); // 06
		} else if(tmp == '\u0007') {
			System.out.printf("[BEL]"); // 07
		} else if(tmp == '\u0008') {
			System.out.printf("[ BS]"); // 08
		} else if(tmp == '\u0009') {
			System.out.printf("[ HT]"); // 09
		} else if(tmp == '\n') {
			System.out.printf("[ LF]"); // 0A
		} else if(tmp == '\u000B') {
			System.out.printf("[ VT]"); // 0B
		} else if(tmp == '\u000C') {
			System.out.printf("[ FF]"); // 0C
		} else if(tmp == '\r') {
			System.out.printf("[ CR]"); // 0D
		} else if(tmp == '\u000E') {
			System.out.printf("[ SO]"); // 0E
		} else if(tmp == '\u000F') {
			System.out.printf("[ SI]"); // 0F
		} else if(tmp == '\u0010') {
			System.out.printf("[DLE]"); // 10
		} else if(tmp == '\u0011') {
			System.out.printf("[DC1]"); // 11
		} else if(tmp == '\u0012') {
			System.out.printf("[DC2]"); // 12
		} else if(tmp == '\u0013') {
			System.out.printf("[DC3]"); // 13
		} else if(tmp == '\u0014') {
			System.out.printf("[DC4]"); // 14
		} else if(tmp == '\u0015') {
			System.out.printf("[NAK]"); // 15
		} else if(tmp == '\u0016') {
			System.out.printf("[SYN]"); // 16
		} else if(tmp == '\u0017') {
			System.out.printf("[ETB]"); // 17
		} else if(tmp == '\u0018') {
			System.out.printf("[CAN]"); // 18
		} else if(tmp == '\u0019') {
			System.out.printf("[ EM]"); // 19
		} else if(tmp == '\u001A') {
			System.out.printf("[SUB]"); // 1A
		} else if(tmp == '\u001B') {
			System.out.printf("[ESC]"); // 1B
		} else if(tmp == '\u001C') {
			System.out.printf("[ FS]"); // 1C
		} else if(tmp == '\u001D') {
			System.out.printf("[ GS]"); // 1D
		} else if(tmp == '\u001E') {
			System.out.printf("[ RS]"); // 1E
		} else if(tmp == '\u001F') {
			System.out.printf("[ US]"); // 1F
		} else if(tmp == '\u0020') {
			System.out.printf("[SPB]"); // 20
		} else {
			System.out.printf("[x%02X]", tmp);
		}
	}

}
