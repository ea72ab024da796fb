/*
 * Keeps trial and registration records for the application and its add-on modules, and builds and
 * checks registration codes. Constructing an instance binds the shared message and session
 * singletons; checkRegistration and the static message getters rely on them, so an instance must
 * exist before those are used. refreshRegistrations seeds trial entries in the RegistrationStore.
 * validate passes code variants to checkRegistration, which decodes a code, rebuilds the expected
 * one with buildCode and compares the two. Static helpers turn weighted character sums into
 * checksummed serial strings.
 */
package unnamed;

import app.ui.ObjectStack;
import app.ui.SwingHelper;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class LicenseManager {
   /**
    * Static but assigned in the constructor, so every new instance rebinds it; until then it is
    * null and the message getters cannot translate.
    */
   private static SwingHelper messages;
   /**
    * Only affects entries created by later refreshRegistrations calls: 30 instead of 15 days for
    * the application, twice the module's own days for modules.
    */
   public static boolean extendedTrial = false;
   RegistrationStore store;
   private static BibleSession config;

   public LicenseManager() {
      messages = SwingHelper.instance;
      config = BibleSession.instance;
      this.store = new RegistrationStore();
   }

   public static String getVersion() {
      // Drops a trailing ".0", so "3.0.3" comes back unchanged while a value such as "3.1.0" would
      // come back as "3.1".
      return "3.0.3".endsWith(".0")?"3.0.3".substring(0, "3.0.3".length() - 2):"3.0.3";
   }

   public final String getTempFilePath() {
      // The three path getters only build strings; none of them creates or checks a file.
      return SwingHelper.getUserHomeDir() + File.separator + ".tmpdrvx.bin";
   }

   public final String getSystemFilePath() {
      return "" + SwingHelper.getWindowsDir() + File.separator + "SYSTEM32" + File.separator + "jvrectp.bin";
   }

   public final String getLogFilePath() {
      String homeDir = SwingHelper.getUserHomeDir();
      // The ".." is left in the string rather than normalized, so the path steps up from the home
      // directory into the shared All Users folder.
      return homeDir + File.separator + ".." + File.separator + "All Users" + File.separator + "Application Data" + File.separator + "directm.log";
   }

   /**
    * Adds a trial entry first for the application, keyed by session app name and version, then for
    * each module. A key pair that already has an entry is left untouched, so repeated calls add
    * nothing new.
    */
   public final void refreshRegistrations() {
      Date now = new Date();
      if(!this.store.contains(BibleSession.getAppName(), BibleSession.getVersion())) {
         String productName = BibleSession.getAppName();
         String productCode = BibleSession.getVersion();
         HighlightEntry entry;
         (entry = this.store.getOrCreate(productName, productCode, true)).startDate = now;
         entry.lastCheck = now;
         entry.registered = false;
         // initialDays later copies whichever trial length applied, keeping the starting length
         // apart from daysRemaining.
         entry.daysRemaining = 15;
         if(extendedTrial) {
            entry.daysRemaining = 30;
         }

         entry.hostName = SwingHelper.getHostName2();
         entry.owner = "";
         entry.email = "";
         entry.initialDays = entry.daysRemaining;
         entry.status = 0;
         entry.version = "3.0.3";
         entry.serial = "";
         entry.note = "";
         // The entry is added before update is called for the same key pair.
         this.store.add(entry);
         this.store.update(productName, productCode);
      }

      ObjectStack modules = BibleSession.getAllDocuments();

      for(int i = 0; i < modules.size(); ++i) {
         ModuleBase module;
         String moduleType = (module = (ModuleBase)modules.get(i)).getModuleType();
         String moduleVersion = module.getVersion();
         // Modules that report no module type are skipped even when they have a version.
         if(module.hasModuleType() && !this.store.contains(moduleType, moduleVersion)) {
            HighlightEntry entry;
            (entry = this.store.getOrCreate(moduleType, moduleVersion, true)).startDate = now;
            entry.lastCheck = now;
            entry.registered = false;
            // Module-specific trial length; a module giving 10 days gets 20 under extendedTrial.
            entry.daysRemaining = module.getModuleDays();
            if(extendedTrial) {
               entry.daysRemaining = 2 * module.getModuleDays();
            }

            entry.hostName = SwingHelper.getHostName2();
            entry.owner = "";
            entry.email = "";
            entry.initialDays = entry.daysRemaining;
            entry.status = 0;
            entry.version = "3.0.3";
            entry.serial = "";
            entry.note = "";
            this.store.add(entry);
            this.store.update(moduleType, moduleVersion);
         }
      }

   }

   private static String buildKeyPrefix(boolean emailOnly, String name, String email) {
      String trimmedName = name.trim();
      String trimmedEmail = email.trim();
      String namePart = trimmedName.toLowerCase();
      String emailPart = trimmedEmail.toLowerCase();
      if(emailOnly) {
         namePart = ".";
      }

      if(namePart.length() < 5) {
         namePart = SwingHelper.leftAlign(namePart, 5);
      }

      if(emailPart.length() < 5) {
         emailPart = SwingHelper.leftAlign(emailPart, 5);
      }

      String first;
      String second;
      if(emailOnly) {
         first = emailPart.substring(0, 1);
         second = emailPart.substring(1, 2);
      } else {
         first = namePart.substring(0, 1);
         second = emailPart.substring(0, 1);
      }

      return "" + first + second;
   }

   /**
    * The result is the first three characters of productName in clear, then the encoded body plus
    * a check character. A dated body is "+", the two prefix characters and two date characters; an
    * undated body is the normalized version key and the two prefix characters. checkRegistration
    * expects decoded lengths of 6 and 5 for these, so the version key must normalize to two
    * characters.
    */
   public final String buildCode(String productName, boolean emailOnly, String userName, String email, String versionCode, Date date) {
      String namePart = userName.trim();
      String emailPart = email.trim();
      if(emailOnly) {
         // In email-only mode the fixed word replaces the user name in the hash input, so the code
         // depends on the email alone.
         namePart = "EMAIL";
      }

      namePart = namePart.toLowerCase();
      emailPart = emailPart.toLowerCase();
      String prefix = productName.substring(0, 3);
      String body;
      if(date != null) {
         SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
         // Removing the dashes leaves eight digits: positions 2-3 hold the year within the
         // century, 4-5 the month and 6-7 the day.
         String digits = SwingHelper.replaceAll(format.format(date), "-", "");
         int year = SwingHelper.parseInt(digits.substring(2, 4));
         int month = SwingHelper.parseInt(digits.substring(4, 6));
         int day = SwingHelper.parseInt(digits.substring(6, 8));
         // month in the high nibble and the two-digit year in the low one, then the day
         String dateChars = new String(new char[]{(char)(month << 4 | year), (char)day});
         body = "+" + buildKeyPrefix(emailOnly, namePart, emailPart) + dateChars;
      } else {
         String versionKey = RegistrationStore.normalizeKey(versionCode);
         body = versionKey + buildKeyPrefix(emailOnly, namePart, emailPart);
      }

      // For a non-negative hash the modulus keeps the check character in 0 to 254; it covers
      // prefix, body, name and email, so any change to these yields a different code.
      int check = SwingHelper.computeHash(prefix + body + namePart + emailPart) % 255;
      String checkChar = "" + (char)check;
      // Only body and check character are encoded, which is why checkRegistration skips the first
      // three characters before decoding.
      return prefix + SwingHelper.encodeText(body + checkChar);
   }

   /**
    * Tries email-only mode, then name mode with the given name, then name mode with
    * makeVerificationCode of the name, stopping at the first empty message. The holder keeps the
    * message of the last attempt made; the entry supplies only the product key pair.
    */
   public final ValueHolder validate(HighlightEntry entry, String code, String userName, String owner, String email) {
      ValueHolder result;
      (result = new ValueHolder()).value = "";
      // an empty message means success; otherwise the next code variant is tried
      result.value = this.checkRegistration(entry.productName, entry.productCode, true, code, userName, owner, email);
      if(result.value != null && !"".equals(result.value)) {
         result.value = this.checkRegistration(entry.productName, entry.productCode, false, code, userName, owner, email);
         if(result.value != null && !"".equals(result.value)) {
            result.value = this.checkRegistration(entry.productName, entry.productCode, false, code, makeVerificationCode(userName), owner, email);
         }
      }

      return result;
   }

   /**
    * Returns an empty string when the code matches, otherwise a message; the code must be at least
    * three characters long for substring(3).
    */
   private String checkRegistration(String productName, String productCode, boolean emailOnly, String code, String userName, String owner, String email) {
      String versionKey = RegistrationStore.normalizeKey(productCode);
      String trimmedCode = code.trim();
      HighlightEntry entry = this.store.getOrCreate(productName, productCode, false);
      Date now;
      Date today = SwingHelper.truncateDate(now = new Date());
      String decoded;
      // A code whose encoded part decodes to null or empty text is rejected at once.
      if((decoded = SwingHelper.normalizeCode(trimmedCode.substring(3))) != null && !"".equals(decoded)) {
         Date codeDate = null;
         boolean dated = false;
         if(decoded.substring(0, 1).equals("+")) {
            dated = true;
         }

         String expected;
         if(dated) {
            // Dated layout: "+", two prefix characters, two date characters and the check
            // character.
            if(decoded.length() != 6) {
               return getInvalidCodeMessage();
            }

            String dateChars = decoded.substring(3, 5);
            char[] chars = new char[]{dateChars.charAt(0), dateChars.charAt(1)};
            // high nibble is the month, low nibble the year after 2000, second char the day
            int month = (chars[0] & 0xf0) >> 4;
            int year = chars[0] & 0xf;
            char day = chars[1];
            // The Date(int,int,int) constructor takes years since 1900 and a zero-based month,
            // hence the +2000-1900 and -1. The rebuilt code then uses this date, so the check
            // character is recomputed over it.
            codeDate = new Date(year + 2000 - 1900, month - 1, day);
            expected = this.buildCode(productName, emailOnly, userName, email, (String)null, codeDate);
         } else {
            if(decoded.length() != 5) {
               return getInvalidCodeMessage();
            }

            // The first two decoded characters are the version key, shown with a dot, so "30"
            // reads "3.0".
            String codeVersion = decoded.substring(0, 2);
            String codeVersionText = codeVersion.substring(0, 1) + "." + codeVersion.substring(1, 2);
            String moduleVersionText = versionKey.substring(0, 1) + "." + versionKey.substring(1, 2);
            // String comparison: the version message is returned only when the module's key sorts
            // after the code's key, so a code for the current or a later version goes on to be
            // checked.
            if(RegistrationStore.normalizeKey(versionKey).compareTo(codeVersion) > 0) {
               return messages.translate("Current version of module:") + " " + moduleVersionText + "\n" + messages.translate("Version of registration code:") + " " + codeVersionText;
            }

            expected = this.buildCode(productName, emailOnly, userName, email, codeVersion, (Date)null);
         }

         // The comparison includes the three clear prefix characters, so the code must belong to
         // this product.
         if(expected.equals(trimmedCode)) {
            // When the store reports the entry as pending, it is reset to one day, missing start
            // and last-check dates are filled with now and owner and email are cleared before the
            // code is applied.
            if(this.store.isPending(entry.productName, entry.productCode)) {
               entry.daysRemaining = 1;
               if(entry.startDate == null) {
                  entry.startDate = new Date();
               }

               if(entry.lastCheck == null) {
                  entry.lastCheck = new Date();
               }

               entry.owner = "";
               entry.email = "";
               entry.lastStatus = -2;
            }

            // A dated code extends the trial to the days from today to the code date, clamped to
            // 0-15 and only ever raising daysRemaining. A code date before the entry's start
            // counts as today, giving 0; if the clock is before the start date, counting starts
            // from the start date. Example: 20 days ahead gives 15; 5 days ahead with 3 left gives
            // 5.
            if(dated) {
               if(SwingHelper.compareDates(codeDate, entry.startDate) < 0) {
                  codeDate = today;
               }

               if(SwingHelper.compareDates(now, entry.startDate) < 0) {
                  today = SwingHelper.truncateDate(entry.startDate);
               }

               int days;
               if((days = SwingHelper.daysBetween(today, codeDate)) < 0) {
                  days = 0;
               }

               if(days > 15) {
                  days = 15;
               }

               if(days > entry.daysRemaining) {
                  entry.daysRemaining = days;
               }

               this.store.update(productName, productCode);
            } else {
               // An undated code stores the owner and email given by the caller.
               entry.owner = owner;
               entry.email = email;
               this.store.update(productName, productCode);
            }

            entry.registered = false;
            // The host name is refreshed and the entry updated before config.saveAll writes the
            // session out.
            entry.hostName = SwingHelper.getHostName2();
            this.store.update(entry.productName, entry.productCode);
            config.saveAll(false);
            return "";
         } else {
            return getInvalidCodeMessage();
         }
      } else {
         return getInvalidCodeMessage();
      }
   }

   /**
    * The result always contains a dot; without a RANDOM user property the part after it is empty.
    */
   public static String getRandomizedKey() {
      String randomPart;
      if((randomPart = BibleSession.instance.userProps.getProperty("RANDOM")) == null) {
         randomPart = "";
      }

      return getSeedKey() + "." + randomPart;
   }

   public static String getSeedKey() {
      // Depends only on the host name, so the same host always yields the same key.
      return makeVerificationCode(SwingHelper.getHostName2());
   }

   /**
    * Appends a fixed suffix, fits the text to 20 characters with fitToLength, and sums each
    * character times one of ten weights chosen by position modulo 10. Masking with 0xf423f keeps
    * the sum no larger than the mask, which fits the six digits formatSerial pads to; the result
    * is a serial starting "V-".
    */
   private static String makeVerificationCode(String text) {
      String salted = text + "LICENSE_SALT_PLACEHOLDER";
      salted = SwingHelper.fitToLength(salted, 20);
      int sum = 0;
      int length = salted.length();

      for(int i = 0; i < length; ++i) {
         int slot = i % 10;
         switch(slot) {
         case 0:
            sum += salted.charAt(i) * 5573;
            break;
         case 1:
            sum += salted.charAt(i) * 34;
            break;
         case 2:
            sum += salted.charAt(i) * 275;
            break;
         case 3:
            sum += salted.charAt(i) * 8913;
            break;
         case 4:
            sum += salted.charAt(i) * 176;
            break;
         case 5:
            sum += salted.charAt(i) * 35;
            break;
         case 6:
            sum += salted.charAt(i) * 211;
            break;
         case 7:
            sum += salted.charAt(i) * 522;
            break;
         case 8:
            sum += salted.charAt(i) * 418;
            break;
         case 9:
            sum += salted.charAt(i) * 3345;
         }
      }

      sum &= 0xf423f;
      String serial = formatSerial("V", sum);
      return serial;
   }

   /**
    * Each character code plus 55 is multiplied by 55 to 58 in turn, and the remainder by 99 is
    * padded to two digits, giving "00" to "98". Example: "A" (65) gives 120 * 55 = 6600, 6600 % 99
    * = 66, so "66"; empty text gives "00".
    */
   public static String computeTwoDigitChecksum(String text) {
      int sum = 0;
      int length = text.length();

      for(int i = 0; i < length; ++i) {
         sum += (text.charAt(i) + 55) * (i % 4 + 55);
      }

      int remainder = sum % 99;
      text = SwingHelper.padLeft("" + remainder, 2, "0");
      return text;
   }

   /**
    * Same weighted-sum scheme as makeVerificationCode with other weights; the mask 0x3e7 keeps the
    * sum within three decimal digits. Example: a masked sum of 42 pads to "042" and becomes "AEC".
    */
   private static String computeLetterChecksum(String text) {
      int sum = 0;
      int length = text.length();

      for(int i = 0; i < length; ++i) {
         int slot = i % 10;
         switch(slot) {
         case 0:
            sum += text.charAt(i) * 22;
            break;
         case 1:
            sum += text.charAt(i) * 36;
            break;
         case 2:
            sum += text.charAt(i) * 272;
            break;
         case 3:
            sum += text.charAt(i) * 19;
            break;
         case 4:
            sum += text.charAt(i) * 3;
            break;
         case 5:
            sum += text.charAt(i) * 111;
            break;
         case 6:
            sum += text.charAt(i) * 375;
            break;
         case 7:
            sum += text.charAt(i) * 91;
            break;
         case 8:
            sum += text.charAt(i) * 46;
            break;
         case 9:
            sum += text.charAt(i) * 911;
         }
      }

      sum &= 0x3e7;
      String digits = SwingHelper.padLeft("" + sum, 3, "0");
      int first = digits.charAt(0) - 48;
      int second = digits.charAt(1) - 48;
      int third = digits.charAt(2) - 48;
      // each digit becomes a letter A-J
      return "" + (char)(first + 65) + (char)(second + 65) + (char)(third + 65);
   }

   /**
    * Pads the number to six digits and interleaves them with the letter checksum of prefix plus
    * digits, giving prefix-DDL-DDL-DDL; a different prefix changes the letters for the same
    * number.
    */
   public static String formatSerial(String prefix, int number) {
      String digits = SwingHelper.padLeft("" + number, 6, "0");
      String letters = computeLetterChecksum(prefix + digits);
      String serial = prefix + "-" + digits.substring(0, 2) + letters.substring(0, 1);
      serial = serial + "-" + digits.substring(2, 4) + letters.substring(1, 2);
      serial = serial + "-" + digits.substring(4, 6) + letters.substring(2, 3);
      return serial;
   }

   /**
    * The same sum-and-mask scheme as makeVerificationCode, but with one of two weight tables
    * picked by the flag, and formatted with the "REG" prefix.
    */
   private static String makeRegistrationCode(String text, boolean primaryWeights) {
      String salted = text + "LICENSE_SALT_PLACEHOLDER";
      salted = SwingHelper.fitToLength(salted, 20);
      int sum = 0;
      int length = salted.length();
      int[] weights;
      if(primaryWeights) {
         weights = new int[]{1200, 510, 1380, 99, 4215, 56, 88, 99, 4801, 576};
      } else {
         weights = new int[]{3756, 77, 5785, 679, 2589, 77, 76, 7432, 88, 954};
      }

      for(int i = 0; i < length; ++i) {
         int slot = i % 10;
         switch(slot) {
         case 0:
            sum += salted.charAt(i) * weights[0];
            break;
         case 1:
            sum += salted.charAt(i) * weights[1];
            break;
         case 2:
            sum += salted.charAt(i) * weights[2];
            break;
         case 3:
            sum += salted.charAt(i) * weights[3];
            break;
         case 4:
            sum += salted.charAt(i) * weights[4];
            break;
         case 5:
            sum += salted.charAt(i) * weights[5];
            break;
         case 6:
            sum += salted.charAt(i) * weights[6];
            break;
         case 7:
            sum += salted.charAt(i) * weights[7];
            break;
         case 8:
            sum += salted.charAt(i) * weights[8];
            break;
         case 9:
            sum += salted.charAt(i) * weights[9];
         }
      }

      sum &= 0xf423f;
      String serial = formatSerial("REG", sum);
      return serial;
   }

   public static String makeKey(String first, String second, boolean ignoredFlag) {
      // Always uses the primary weight table on the two texts joined; the third argument is not
      // read.
      return makeRegistrationCode(first + second, true);
   }

   /**
    * These getters translate fixed texts through messages, so they need a LicenseManager to have
    * been constructed first.
    */
   public static String getInvalidCodeMessage() {
      return messages.translate("Invalid registration code.");
   }

   public static String getTrialDaysMessage() {
      return messages.translate("Days remaining from the trial period:");
   }

   public static String getTrialExpiredMessage() {
      return messages.translate("Sorry, the trial period of this plug-in has expired.");
   }

   public static String getDisabledMessage() {
      return messages.translate("This plug-in is turned off. You can turn on this plug-in from the menu.");
   }

   public static String getPurchaseLinkMessage() {
      return messages.translate("Please click on the following link for purchasing of this module:");
   }
}
