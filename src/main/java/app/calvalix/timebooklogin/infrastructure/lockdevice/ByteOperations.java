/*
 * Packs an int user id into three bytes and back: the quotient by ID_MULTIPLIER goes into the last
 * byte, and the remainder into the first two, low byte first.
 */
package app.calvalix.timebooklogin.infrastructure.lockdevice;

public class ByteOperations
{
    private static int ID_MULTIPLIER= 100000;
    public static byte[] UserIdToByteArray(int userId)
    {
        int firstPart=getFirstPartForUserId(userId);
        int secondPart=getSecondPartForUserId(userId);

        // For 123456 the first part is 1 and the second part is 23456 (0x5BA0), giving bytes 0xA0,
        // 0x5B, 0x01; byteArrayToUserId then computes 1 * 100000 + 0x5BA0 = 123456.
        return new byte[] {
             (byte) (secondPart),
             (byte) (secondPart >>> 8),
             (byte) (firstPart)
        };
    }

    public static int byteArrayToUserId(byte[] byteArray) {
        int value = (((int)(byteArray[2])) & 0x000000FF) * ID_MULTIPLIER;
        value += (((int)byteArray[0]) & 0x000000FF) | (((int)byteArray[1]) & 0x000000FF) << 8 ;
        return value;
    }

    public static int getFirstPartForUserId(int userId)
    {
        return userId /ID_MULTIPLIER;
    }
    public static int getSecondPartForUserId(int userId)
    {
        return userId % ID_MULTIPLIER;
    }
}
