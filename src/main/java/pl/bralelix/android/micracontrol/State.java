/*
 * Holds the panel status parsed from one status reply: signal level, mains and battery trouble,
 * tamper, supply value, event limit and the info text that carries the firmware version. Plain
 * setters fill it, and two getters derive a status-bar icon and a version number from the stored
 * values.
 */
package pl.bralelix.android.micracontrol;

public class State
{
    private int     signalLevel;
    
    private boolean troubleAC;
    
    private boolean troubleAccu;
    
    private boolean tamper;
    
    private String  powerValue;
    
    private boolean eventLimit;
    
    private String  info;

    public String getInfo()
    {
        return info;
    }

    public void setInfo(String info)
    {
        this.info = info;
    }

    public int getSignalLevel()
    {
        return signalLevel;
    }

    public void setSignalLevel(int signalLevel)
    {
        this.signalLevel = signalLevel;
    }

    public boolean isTroubleAC()
    {
        return troubleAC;
    }

    public void setTroubleAC(boolean troubleAC)
    {
        this.troubleAC = troubleAC;
    }

    public boolean isTroubleAccu()
    {
        return troubleAccu;
    }

    public void setTroubleAccu(boolean troubleAccu)
    {
        this.troubleAccu = troubleAccu;
    }

    public boolean isTamper()
    {
        return tamper;
    }

    public void setTamper(boolean tamper)
    {
        this.tamper = tamper;
    }

    public String getPowerValue()
    {
        return powerValue;
    }

    public void setPowerValue(String powerValue)
    {
        this.powerValue = powerValue;
    }

    public boolean isEventLimit()
    {
        return eventLimit;
    }

    public void setEventLimit(boolean eventLimit)
    {
        this.eventLimit = eventLimit;
    }
    
    /**
     * Levels 1 to 4 pick the matching bar icon; 0 and any other value, negative or above 4, keep
     * the empty-bar icon.
     */
    public int getSignalLevelDrawable()
    {
       int signalImage = R.drawable.status_bar_0_16;
       
       switch (signalLevel)
       {
          case 1:
             {
                signalImage = R.drawable.status_bar_1_16;
                break;
             }
          case 2:
             {
                signalImage = R.drawable.status_bar_2_16;
                break;
             }
          case 3:
             {
                signalImage = R.drawable.status_bar_3_16;
                break;
             }
          case 4:
             {
                signalImage = R.drawable.status_bar_4_16;
                break;
             }
       }
       
       return signalImage;
    }
    
    /**
     * Odczytanie wersji firmwara z {@link #info}.
     * 
     * @return liczba calkowita oznaczajaca wersje firmware,
     * lub -1 gdy nie udalo sie wypakowac. 
     */
    public int getVersion()
    {
       // Stays -1 when info is null, too short or not a number at those positions, since every
       // such exception is swallowed below.
       int version = -1;
       try
       {
          // Character 7 gives the major digit and characters 9 and 10 the minor part; for example
          // info "MICRA v2.05" gives 2 and 5, so version 205.
          int prefix = Integer.parseInt(info.substring(7, 8));
          int suffix = Integer.parseInt(info.substring(9, 11));
          version = prefix * 100 + suffix;
       }
       catch (Exception e)
       {
       }
       
       return version;
    }
}
