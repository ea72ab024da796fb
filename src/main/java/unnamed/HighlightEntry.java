package unnamed;

import java.util.Date;

/**
 * One registration record: a product (the program or a typed plug-in) and version, its trial days
 * and, once a registration code was accepted, the owner data. Kept by RegistrationStore.
 */
public final class HighlightEntry {
   public String productName = "";
   public String productCode = "";
   public Date startDate;
   public Date lastCheck;
   public boolean registered;
   public int daysRemaining;
   public int initialDays;
   public String hostName = "";
   public String owner = "";
   public String email = "";
   public int status;
   public int lastStatus;
   public String version = "";
   public String serial = "";
   public String note = "";
   public int rank;
}
