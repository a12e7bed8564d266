/*
 * Collects the alarm panel's configuration replies, which are SMS messages from the profile's
 * phone number whose bodies start with "RD" and a message digit, and writes their contents into
 * the profile's partition, outputs and zones. input filters each message, parses its body, and
 * then stores it in smses under its digit. Progress is the number of distinct digits stored, so a
 * repeated reply replaces the earlier entry and does not advance it. When six entries are held,
 * the profile store is saved and a config property change is fired. Bodies are read in sequence
 * from a StringReader: command strings with a two-digit length prefix, one-digit type codes, and
 * names made of 32 hex characters.
 */
package pl.bralelix.android.micracontrol;

import android.content.Context;
import android.telephony.SmsMessage;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Locale;

public class ConfigTask implements ProgressInfo.ProgressTask
{

    public ConfigTask(Context context, Profile profile)
    {
        this.context = context;
        this.profile = profile;
    }


    @Override
    public String getName()
    {
        return context.getString(R.string.Odswiez);
    }


    @Override
    public int getProgressMaxValue()
    {
        return MAX;
    }


    @Override
    public int getProgressValue()
    {
        // Counts distinct message digits, not messages received, because smses is keyed by digit.
        return smses.size();
    }


    public boolean isDone()
    {
        // Uses equality, so the task counts as done only while exactly MAX entries are stored.
        return getProgressValue()==getProgressMaxValue();
    }


    public String getMessage()
    {
        // These replies have no message text to show, so this is null.
        return null;
    }


    /**
     * Returns false and leaves the profile untouched if the sender does not match the profile's
     * number or the body is not an "RD" reply of at least three characters; returns true once the
     * reply has been parsed and stored.
     */
    public boolean input(SmsMessage sms) throws Exception {

        if (! PhoneNumberHelper.compare(profile.getPhoneNumber(), sms.getOriginatingAddress())) {
            return false;
        }
        String txt = sms.getMessageBody();
        if (! txt.startsWith("RD") || txt.length() < 3) {
            return false;
        }
        String subt = txt.substring(0,3);
        // The third character is the message digit, so "RD4..." gives 4; a non-digit makes
        // parseInt throw before anything is parsed or stored.
        int smsNr = Integer.parseInt(subt.substring(2,3));
        // Parsing comes before storing, so a body that fails to parse is not counted and the same
        // reply can be accepted later.
        parse(sms.getMessageBody());
        smses.put(smsNr, sms);
        // A duplicate reply that arrives after all six are held keeps the size at MAX, so the save
        // and the change event run again.
        if (smses.size()==MAX) {
            ProfileStore.getDefault(context).save(context);
            profile.firePropertyChange(Profile.PROP_CONFIG, null, true);
        }
        return true;
    }



    private void parse(String data) throws Exception
    {
        StringReader reader = new StringReader(data);
        // The first three characters pick the layout; an unrecognised type leaves the profile
        // unchanged.
        String type = read(reader, 3);
        if (type.equals("RD1")) {
            // The reader is sequential, so the order arm, disarm, clear, bypass, unbypass must
            // match the field order in the reply; the first three go to the first partition and
            // the last two to the profile.
            Partition partition = profile.getPartitions().get(0);
            Log.i(ConfigTask.class.getName(), "read arm");
            partition.putSms(Partition.SMS_ARM, readMessageDefinition(reader));
            Log.i(ConfigTask.class.getName(), "read disarm");
            partition.putSms(Partition.SMS_DISARM, readMessageDefinition(reader));
            Log.i(ConfigTask.class.getName(), "read clear");
            partition.putSms(Partition.SMS_CLEAR, readMessageDefinition(reader));

            Log.i(ConfigTask.class.getName(), "read bypass");
            profile.putSms(Profile.SMS_BYPASS, readMessageDefinition(reader));
            Log.i(ConfigTask.class.getName(), "read unbypass");
            profile.putSms(Profile.SMS_UNBYPASS, readMessageDefinition(reader));
        } else if (type.equals("RD2")) {
            // Each output, taken in list order, consumes three length-prefixed definitions: on,
            // timed on, and off.
            for (Output output : profile.getOutputs()) {
                Log.i(ConfigTask.class.getName(), "read for output " + output.getNumber());
                output.putSms(Output.SMS_ON, readMessageDefinition(reader));
                Log.i(ConfigTask.class.getName(), "read time");
                output.putSms(Output.SMS_TIME, readMessageDefinition(reader));
                Log.i(ConfigTask.class.getName(), "read off");
                output.putSms(Output.SMS_OFF, readMessageDefinition(reader));
            }
        } else if (type.equals("RD3")) {
            // RD3 names zones 1 to 4, and RD5 and RD6 name zones 6 to 9 and 10 to 13; zone 5 is
            // named in RD4.
            for (int i = 1; i <= 4; i++) {
                Zone zone = profile.findZone(i);
                Log.i(ConfigTask.class.getName(), "read for zone " + zone.getNumber());
                zone.setName(readName(reader));
            }
        } else if (type.equals("RD4")) {
            for (int i = 5; i <= 5; i++) {
                Zone zone = profile.findZone(i);
                Log.i(ConfigTask.class.getName(), "read for zone " + zone.getNumber());
                zone.setName(readName(reader));
            }

            // After the zone 5 name come two one-digit output types, then thirteen one-digit zone
            // types by list index, then two output names; the lists must have at least that many
            // entries.
            for (int i = 0; i < 2; i++) {
                String data2 = read(reader, 1);
                Log.i(ConfigTask.class.getName(), "read output " + i + " type: " + data2);
                profile.getOutputs().get(i).setType(Integer.parseInt(data2));
            }
            for (int i = 0; i < 13; i++) {
                String data2 = read(reader, 1);
                Log.i(ConfigTask.class.getName(), "read zone " + i + " type: " + data2);
                profile.getZones().get(i).setType(Integer.parseInt(data2));
            }
            for (int i = 0; i < 2; i++) {
                String data2 = readName(reader);
                Log.i(ConfigTask.class.getName(), "read output name " + i + " name: " + data2);
                profile.getOutputs().get(i).setName(data2);
            }

        } else if (type.equals("RD5")) {
            for (int i = 6; i <= 9; i++) {
                Zone zone = profile.findZone(i);
                Log.i(ConfigTask.class.getName(), "read for zone " + zone.getNumber());
                zone.setName(readName(reader));
            }
        } else if (type.equals("RD6")) {
            for (int i = 10; i <= 13; i++) {
                Zone zone = profile.findZone(i);
                Log.i(ConfigTask.class.getName(), "read for zone " + zone.getNumber());
                zone.setName(readName(reader));
            }
        }
    }


    /**
     * Reads 32 characters as 16 hex byte pairs and stops at the first zero byte. For example, a
     * pair "41" becomes byte 0x41. Any bytes left unfilled stay zero, and trim removes them along
     * with spaces, because it strips characters at or below U+0020. A trailing odd character is
     * ignored, and non-hex text throws NumberFormatException.
     */
    private static String readName(StringReader reader) throws IOException {
        Log.i(ConfigTask.class.getName() , "readName");
        String strName = read(reader, 32);
        byte[] bytes = new byte[16];
        for (int i=0; i + 1 < strName.length();) {
            byte b = (byte) Integer.parseInt(strName.substring(i, i + 2), 16);
            if (b==0) break;
            bytes[i/2] = b;
            i+=2;
        }
        String name = new String(bytes, getCharset()).trim();
        Log.i(ConfigTask.class.getName(), "name '" + name + "'");
        return name;
    }


    /**
     * The code page depends on the device's default locale country, not on the reply. It is Cp1250
     * unless the country is in the Western list (Cp1252), is GR (Cp1253), or is RU or UA (Cp1251).
     */
    private static String getCharset()
    {
        String charsetName = "Cp1250";
        String country = Locale.getDefault().getCountry();
        if (country.equals("FR")
            || country.equals("FI")
            || country.equals("IS")
            || country.equals("NO")
            || country.equals("PT")
            || country.equals("DK")
            || country.equals("DE")
            || country.equals("IT")
            || country.equals("NL")
            || country.equals("ES")
            || country.equals("EN")
            || country.equals("GB")) {
            charsetName = "Cp1252";
        } else if (country.equals("GR")) {
            charsetName = "Cp1253";
        } else if (country.equals("RU") || country.equals("UA")) {
            charsetName = "Cp1251";
        }
        return charsetName;
    }


    /**
     * Two decimal digits give the length, so "05ABCDE" yields "ABCDE". "00" yields an empty
     * string, which putSms treats as removing that command.
     */
    private static String readMessageDefinition(StringReader reader)  throws IOException
    {
        Log.i(ConfigTask.class.getName(), "readMessageDefinition");
        String lenTxt = read(reader, 2);
        int len = Integer.parseInt(lenTxt);
        if (len < 0) {
            throw new IOException("invalid message definition length " + len);
        }
        return read(reader, len);
    }


    /**
     * Makes one read call, so it returns fewer than len characters when the input runs short, and
     * an empty string at the end of input instead of failing.
     */
    private static String read(StringReader reader, int len) throws IOException {
        Log.i(ConfigTask.class.getName(), "read from reader len = " + len);
        char[] buf = new char[len];
        int i = reader.read(buf);
        if (i < 0) {
            i = 0;
        }
        String ret = new String(buf, 0, i);
        Log.i(ConfigTask.class.getName(), "read from reader string = " + ret);
        return ret;
    }


    /**
     * Number of distinct replies needed before the configuration is saved.
     */
    static final int MAX = 6;

    protected Context context;

    protected Profile profile;

    /**
     * Received replies keyed by the digit after "RD".
     */
    public HashMap<Integer, SmsMessage> smses = new HashMap<Integer, SmsMessage>();

}
