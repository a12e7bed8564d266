/*
 * Describes one input zone of the panel: its number, name and type are serializable settings,
 * while the status flags are transient Boolean objects. The flags start as null, meaning no status
 * is known yet. clearState makes them all false, and a status reply then sets them letter by
 * letter. After deserialization they are null again.
 */
package pl.bralelix.android.micracontrol;

import java.io.Serializable;

public class Zone
    implements Serializable
{
    private static final long serialVersionUID = 1L;
    
    /**
     * Type codes kept in the type field; a new zone starts as TYPE_DISABLED.
     */
    public static final int TYPE_DISABLED = 0;
    
    public static final int TYPE_NC = 1;
    
    public static final int TYPE_NO = 2;
    
    public static final int TYPE_EOL = 3;

    private int             number;

    private String          name;
    
    private int             type;

    private transient Boolean      violation;

    private transient Boolean      bypassed;

    private transient Boolean      alarm;

    private transient Boolean      memoryAlarm;

    private transient Boolean      lowVoltage;

    private transient Boolean      hiVoltage;

    private transient Boolean      lowBattery;

    private transient Boolean      lost;

    private transient Boolean      tamper;
    
    /**
     * Not transient, so the selection is written along with the settings when the zone is
     * serialized.
     */
    private boolean userSelected = false;

    public Zone(int number)
    {
        super();
        this.number = number;
        this.type = TYPE_DISABLED;
    }
    
    /**
     * Creates a disabled zone numbered -1 until setNumber is called.
     */
    public Zone()
    {
       this(-1);
    }

    public int getNumber()
    {
        return number;
    }

    public void setNumber(int number)
    {
        this.number = number;
    }

    public String getName()
    {
        return name;
    }
    
    public void setName(String name)
    {
        this.name = name;
    }
    
    /**
     * Getters like this one return Boolean objects that stay null before clearState has run, so
     * unboxing them directly can throw.
     */
    public Boolean isViolation()
    {
        return violation;
    }

    public void setViolation(Boolean violation)
    {
        this.violation = violation;
    }

    public Boolean isBypassed()
    {
        return bypassed;
    }

    public void setBypassed(Boolean bypassed)
    {
        this.bypassed = bypassed;
    }

    public Boolean isAlarm()
    {
        return alarm;
    }

    public void setAlarm(Boolean alarm)
    {
        this.alarm = alarm;
    }

    public Boolean isMemoryAlarm()
    {
        return memoryAlarm;
    }

    public void setMemoryAlarm(Boolean memoryAlarm)
    {
        this.memoryAlarm = memoryAlarm;
    }

    public Boolean isLowVoltage()
    {
        return lowVoltage;
    }

    public void setLowVoltage(Boolean lowVoltage)
    {
        this.lowVoltage = lowVoltage;
    }

    public Boolean isHiVoltage()
    {
        return hiVoltage;
    }

    public void setHiVoltage(Boolean hiVoltage)
    {
        this.hiVoltage = hiVoltage;
    }

    public Boolean isLowBattery()
    {
        return lowBattery;
    }

    public void setLowBattery(Boolean lowBattery)
    {
        this.lowBattery = lowBattery;
    }

    public Boolean isLost()
    {
        return lost;
    }

    public void setLost(Boolean lost)
    {
        this.lost = lost;
    }

    public Boolean isTamper()
    {
        return tamper;
    }

    public void setTamper(Boolean tamper)
    {
        this.tamper = tamper;
    }
    
    public int getType()
    {
        return type;
    }
    
    public void setType(int type)
    {
        this.type = type;
    }

    public void clearState()
    {
       // Sets all nine status flags to FALSE and leaves number, name, type and selection
       // untouched.
       alarm = memoryAlarm = violation = bypassed = lowVoltage = hiVoltage = lowBattery = lost = tamper = Boolean.FALSE;
    }
    
    public boolean isUserSelected()
    {
       return this.userSelected;
    }
    
    public void setUserSelected(boolean selected)
    {
       this.userSelected = selected;
    }
    
    @Override
    public String toString()
    {
        // Shows only the name and the bypass flag; bypassed prints null while no status is known.
        return "Zone: " + name + " bypass: " + bypassed; //$NON-NLS-1$ //$NON-NLS-2$
    }
    
    
}
