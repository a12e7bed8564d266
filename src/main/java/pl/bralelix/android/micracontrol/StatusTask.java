/*
 * Waits for the panel's status reply and applies it to the profile. Each text passed to input is
 * dropped when it comes from another number or does not start with "MICRA". Otherwise it is parsed
 * into a new State plus zone, output and partition flags on the profile, and only then stored as
 * the reply. A stored reply makes the progress 1 of 1 and isDone true; a parse exception leaves
 * the reply unset and is thrown out of input.
 */
package pl.bralelix.android.micracontrol;

import android.content.Context;
import android.telephony.SmsMessage;

import java.util.StringTokenizer;

public class StatusTask implements ProgressInfo.ProgressTask
{
    private SmsMessage reply;
    
    private Context    context;
    
    private Profile    profile;
    
    public StatusTask(Context context, Profile profile)
    {
        this.context = context;
        this.profile = profile;
    }
    

    public String getName()
    {
        return context.getString(R.string.SMS);
    }


    public String getMessage()
    {
       return null;
    }


    public int getProgressMaxValue()
    {
       return 1;
    }


    /**
     * False means the text was not the awaited reply and nothing was changed; true means the reply
     * was parsed and stored.
     */
    public boolean input(SmsMessage message) throws Exception
    {
        Log.i(StatusTask.class.getName(), "input sms: " + message.getMessageBody()); //$NON-NLS-1$
        // sprawdz czy ktos nie wpisal blednego numeru, zeby odrzucic reply
        if (!PhoneNumberHelper.compare(profile.getPhoneNumber(), message.getOriginatingAddress()))
        {
            // invalid sms
            Log.i(StatusTask.class.getName(), "Numer telefonu niepasuje do " + profile.getPhoneNumber()); //$NON-NLS-1$
            return false;
        }
        if (!message.getMessageBody().startsWith("MICRA")) //$NON-NLS-1$
        {
            // invalid sms
            Log.i(StatusTask.class.getName(), "Bledny sms : " + "MICRA"); //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }
        // Parsing runs before the reply is stored, so a malformed reply throws and the task stays
        // not done.
        parseState(message);
        this.reply = message;
        return true;
    }


    public int getProgressValue()
    {
       return reply == null ? 0 : 1;
    }


    public boolean isDone()
    {
       Log.i(StatusTask.class.getName(), "isDone = " + (reply != null)); //$NON-NLS-1$
       return reply != null;
    }


    /**
     * Splits the body on spaces and handles each token by its prefix, skipping unknown tokens.
     * Zone, output and partition changes go straight onto the profile's objects, while the other
     * values go into a fresh State that is set on the profile at the end, followed by change
     * events for zones, outputs and partitions.
     */
    private void parseState(SmsMessage message) throws Exception
    {
       State state = new State();
       StringTokenizer st = new StringTokenizer(message.getMessageBody(), " "); //$NON-NLS-1$
        while (st.hasMoreTokens())
        {
            String token = st.nextToken();
            // The token after "MICRA" becomes part of the info text and is consumed here, so the
            // loop skips it; if "MICRA" is the last token, nextToken throws.
            if (token.equals("MICRA")) //$NON-NLS-1$
            {
                // wez wersje
                String info = token + ' ' + st.nextToken();
                Log.i(SmsReceiver.class.getName(), "Informacje " + info); //$NON-NLS-1$
                state.setInfo(info);
            }
            else if (token.startsWith("S")) //$NON-NLS-1$
            {
                // "S3" gives signal level 3; a non-numeric rest throws NumberFormatException out
                // of input.
                int signal = Integer.parseInt(token.substring(1));
                Log.i(SmsReceiver.class.getName(), "Sila sygnaly " + signal); //$NON-NLS-1$
                state.setSignalLevel(signal);
            }
            else if (token.startsWith("P")) //$NON-NLS-1$
            {
                String power = token.substring(1);
                Log.i(SmsReceiver.class.getName(), "Napiecie zasilania " + power); //$NON-NLS-1$
                state.setPowerValue(power);
            }
            else if (token.startsWith("Z")) //$NON-NLS-1$
            {
                // Counts the digits after Z: for "Z12Ib" pos ends at 3, so zone 12 gets the state
                // letters "Ib"; with no digits the empty number fails to parse.
                int pos = 1;
                for (int i = 1; i < token.length(); i++)
                {
                    char c = token.charAt(i);
                    if (c < '0' || c > '9') 
                    {
                       break;
                    }
                    pos++;
                }
                int number = Integer.parseInt(token.substring(1, pos));
                String zoneState = token.substring(pos);
                Log.i(SmsReceiver.class.getName(), "Wejscie " + number + " : " + zoneState); //$NON-NLS-1$ //$NON-NLS-2$
                Zone zone = profile.findZone(number);
                setStateZone(zone, zoneState);
            }
            else if (token.startsWith("TMP")) //$NON-NLS-1$
            {
                // The tamper letters are applied to zone 5, and the state's tamper flag is set
                // only when the rest is exactly "I" or "A", because matches needs the whole string
                // to match.
                String tamper = token.substring(3);
                Log.i(SmsReceiver.class.getName(), "Tamper " + 5 + " : " + tamper); //$NON-NLS-1$ //$NON-NLS-2$
                state.setTamper(tamper.matches("I|A")); //$NON-NLS-1$
                setStateZone(profile.findZone(5), tamper);
            }
            else if (token.equals("ARM")) //$NON-NLS-1$
            {
                Log.i(SmsReceiver.class.getName(), "Arm"); //$NON-NLS-1$
                // Only the first partition is armed or disarmed by these tokens.
                profile.getPartitions().get(0)
                    .setArm(Boolean.TRUE);
            }
            else if (token.equals("DISARM")) //$NON-NLS-1$
            {
                Log.i(SmsReceiver.class.getName(), "Disarm"); //$NON-NLS-1$
                profile.getPartitions().get(0)
                    .setArm(Boolean.FALSE);
            }
            else if (token.startsWith("AC")) //$NON-NLS-1$
            {
                String troubleAC = token.substring(2);
                Log.i(SmsReceiver.class.getName(), "Zasilanie " + troubleAC); //$NON-NLS-1$
                // Here and for AK, only the exact rest "I" marks trouble; any other rest,
                // including an empty one, clears it.
                state.setTroubleAC(troubleAC.equals("I")); //$NON-NLS-1$
            }
            else if (token.startsWith("AK")) //$NON-NLS-1$
            {
                String troubleAccu = token.substring(2);
                Log.i(SmsReceiver.class.getName(), "Akumulator " + troubleAccu); //$NON-NLS-1$
                state.setTroubleAccu(troubleAccu.equals("I")); //$NON-NLS-1$
            }
            else if (token.startsWith("OUT")) //$NON-NLS-1$
            {
                // The last character is the output state and the digits between "OUT" and it form
                // the number: "OUT2O" switches output 2 on, and any other final letter switches it
                // off.
                int number = Integer.parseInt(token.substring(3, token.length() - 1));
                String outputState = token.substring(token.length() - 1);
                Log.i(SmsReceiver.class.getName(), "Wyjscie " + number + " : " + outputState); //$NON-NLS-1$ //$NON-NLS-2$
                Output output = profile.findOutput(number);
                output.setOn(outputState.equals("O")); //$NON-NLS-1$
            }
            else if (token.startsWith("EV")) //$NON-NLS-1$
            {
                String eventLimit = token.substring(2);
                Log.i(SmsReceiver.class.getName(), "Limit powiadamin " + eventLimit); //$NON-NLS-1$
                // Only the exact rest "b" sets the event limit flag.
                state.setEventLimit(eventLimit.equals("b")); //$NON-NLS-1$
            }
        }
        profile.setState(state);
        profile.firePropertyChange(Profile.PROP_ZONES, false, true); //$NON-NLS-1$
        profile.firePropertyChange(Profile.PROP_OUTPUTS, false, true); //$NON-NLS-1$
        profile.firePropertyChange(Profile.PROP_PARTITIONS, false, true); //$NON-NLS-1$
    }

    
    private void setStateZone(Zone zone, String state)
    {
        // Clearing first makes every flag false unless a letter sets it, so flags from an earlier
        // reply never linger; "Ib" leaves only violation and bypassed true, and unknown letters
        // are ignored.
        zone.clearState();
        for (int i = 0; i < state.length(); i++)
        {
            char c = state.charAt(i);
            if (c == 'b')
            {
                zone.setBypassed(Boolean.TRUE);
            }
            else if (c == 'i')
            {
                zone.setViolation(Boolean.FALSE);
            }
            else if (c == 'I')
            {
                zone.setViolation(Boolean.TRUE);
            }
            else if (c == 'a')
            {
                zone.setMemoryAlarm(Boolean.TRUE);
            }
            else if (c == 'A')
            {
                zone.setAlarm(Boolean.TRUE);
            }
            else if (c == 'L')
            {
                zone.setLowVoltage(Boolean.TRUE);
            }
            else if (c == 'H')
            {
                zone.setHiVoltage(Boolean.TRUE);
            }
            else if (c == 'B')
            {
                zone.setLowBattery(Boolean.TRUE);
            }
            else if (c == 'C')
            {
                zone.setLost(Boolean.TRUE);
            }
            else if (c == 'T')
            {
                zone.setTamper(Boolean.TRUE);
            }
        }
    }
}
