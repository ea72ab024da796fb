package unnamed;

import app.ui.ObjectStack;
import app.ui.PropertyStore;
import app.ui.SwingHelper;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Date;

/**
 * The registration records, one property per record in properties (loaded and saved by
 * BibleSession). A typed product is open while registered (owner set by a successful
 * LicenseManager.checkRegistration) or while trial days remain; a product without a record is
 * locked. Trial days run down by the whole days passed since lastCheck and never come back when
 * the clock is set back.
 */
public final class RegistrationStore {
   private static final String PREFIX = "REGISTRATION_";

   public PropertyStore properties = new PropertyStore(true);
   private ObjectStack entries = new ObjectStack();

   /** Version key of two digits, e.g. "3.0.3" gives "30". */
   public static String normalizeKey(String version) {
      StringBuilder digits = new StringBuilder();
      if (version != null) {
         for (int i = 0; i < version.length(); i++) {
            if (Character.isDigit(version.charAt(i))) {
               digits.append(version.charAt(i));
            }
         }
      }
      digits.append("00");
      return digits.substring(0, 2);
   }

   private HighlightEntry find(String name, String code) {
      String key = normalizeKey(code);
      for (int i = 0; i < entries.size(); i++) {
         HighlightEntry e = (HighlightEntry)entries.get(i);
         if (e.productName.equals(name) && normalizeKey(e.productCode).equals(key)) {
            return e;
         }
      }
      return null;
   }

   public final ObjectStack getAll() {
      return entries;
   }

   public final boolean contains(String name, String code) {
      return find(name, code) != null;
   }

   /** The record of name and code; a new, empty one (no trial days) when create is set. */
   public final HighlightEntry getOrCreate(String name, String code, boolean create) {
      HighlightEntry e = find(name, code);
      if (e == null && create) {
         e = new HighlightEntry();
         e.productName = name;
         e.productCode = code;
         entries.add(e);
      }
      return e;
   }

   /** Adds a record; a registered one replaces an unregistered record of the same product. */
   public final void add(HighlightEntry e) {
      HighlightEntry existing = find(e.productName, e.productCode);
      if (existing == null) {
         entries.add(e);
      } else if (existing != e && isRegistered(e) && !isRegistered(existing)) {
         entries.set(entries.indexOf(existing), e);
         update(e.productName, e.productCode);
      }
   }

   /** Writes the record of name and code into properties. */
   public final void update(String name, String code) {
      HighlightEntry e = find(name, code);
      if (e != null) {
         properties.setProperty(PREFIX + e.productName + "_" + normalizeKey(e.productCode), format(e));
      }
   }

   public final void save() {
      for (int i = 0; i < entries.size(); i++) {
         HighlightEntry e = (HighlightEntry)entries.get(i);
         update(e.productName, e.productCode);
      }
   }

   /** Reads the records from properties; unreadable fields leave a record unregistered and expired. */
   public final void load() {
      entries = new ObjectStack();
      for (int row = 0; row < properties.table.getRowCount2(); row++) {
         String key = properties.table.getStringCell(row, 0);
         if (key != null && key.startsWith(PREFIX)) {
            HighlightEntry e = parse(properties.table.getStringCell(row, 1));
            if (e != null) {
               add(e);
            }
         }
      }
      for (int i = 0; i < entries.size(); i++) {
         countDays((HighlightEntry)entries.get(i));
      }
   }

   private static boolean isRegistered(HighlightEntry e) {
      return !SwingHelper.isBlank(e.owner);
   }

   public final boolean isRegistered(String name, String code) {
      HighlightEntry e = find(name, code);
      return e != null && isRegistered(e);
   }

   /** A record in an unknown state (no start or check date). */
   public final boolean isPending(String name, String code) {
      HighlightEntry e = find(name, code);
      return e != null && (e.startDate == null || e.lastCheck == null);
   }

   /** Switched off by the user. */
   public final boolean isDisabled(String type, String code) {
      HighlightEntry e = find(type, code);
      return e != null && e.status != 0;
   }

   /** An untyped module is free; a typed one needs a registration or remaining trial days. */
   public final boolean isUnlocked(String type, String code) {
      if (SwingHelper.isBlank(type)) {
         return true;
      }
      HighlightEntry e = find(type, code);
      if (e == null || e.status != 0) {
         return false;
      }
      if (isRegistered(e)) {
         return true;
      }
      countDays(e);
      return e.lastCheck != null && e.daysRemaining > 0;
   }

   /** Takes the whole days since lastCheck off the trial; an earlier clock takes and gives none. */
   private void countDays(HighlightEntry e) {
      if (e.lastCheck == null) {
         return;
      }
      Date today = SwingHelper.truncateDate(new Date());
      int days = SwingHelper.daysBetween(e.lastCheck, today);
      if (days > 0) {
         e.daysRemaining = Math.max(0, e.daysRemaining - days);
         e.lastCheck = today;
         update(e.productName, e.productCode);
      }
   }

   // one record as a property value: URL-encoded fields separated by ';'

   private static String format(HighlightEntry e) {
      Object[] fields = {e.productName, e.productCode, formatDate(e.startDate), formatDate(e.lastCheck),
            "" + e.registered, "" + e.daysRemaining, "" + e.initialDays, e.hostName, e.owner, e.email,
            "" + e.status, "" + e.lastStatus, e.version, e.serial, e.note, "" + e.rank};
      StringBuilder s = new StringBuilder();
      try {
         for (int i = 0; i < fields.length; i++) {
            if (i != 0) {
               s.append(";");
            }
            s.append(URLEncoder.encode(fields[i] == null ? "" : (String)fields[i], "UTF-8"));
         }
      } catch (Exception ex) {
         throw new IllegalStateException(ex);
      }
      return s.toString();
   }

   private static HighlightEntry parse(String value) {
      String[] f;
      HighlightEntry e = new HighlightEntry();
      try {
         f = value.split(";", -1);
         for (int i = 0; i < f.length; i++) {
            f[i] = URLDecoder.decode(f[i], "UTF-8");
         }
         e.productName = f[0];
         e.productCode = f[1];
      } catch (Exception ex) {
         return null;
      }
      try {
         e.startDate = parseDate(f[2]);
         e.lastCheck = parseDate(f[3]);
         e.registered = Boolean.valueOf(f[4]).booleanValue();
         e.daysRemaining = Integer.parseInt(f[5]);
         e.initialDays = Integer.parseInt(f[6]);
         e.hostName = f[7];
         e.owner = f[8];
         e.email = f[9];
         e.status = Integer.parseInt(f[10]);
         e.lastStatus = Integer.parseInt(f[11]);
         e.version = f[12];
         e.serial = f[13];
         e.note = f[14];
         e.rank = Integer.parseInt(f[15]);
      } catch (Exception ex) {
         // garbled: unregistered, no trial days, state unknown
         e.startDate = null;
         e.lastCheck = null;
         e.daysRemaining = 0;
         e.owner = "";
         e.email = "";
      }
      return e;
   }

   private static String formatDate(Date d) {
      return d == null ? "" : SwingHelper.formatDate(d);
   }

   private static Date parseDate(String s) throws Exception {
      return "".equals(s) ? null : SwingHelper.getDateFormat().parse(s);
   }
}
