/*
 * Keeps named settings in step between Swing input components and a PropertyStore. Each CodeEntry
 * is registered with addEntry and tied to a combo box, text or password field, or list with
 * bindComponent. reloadAll fills entries from the store and saveAll writes them back. Multi-valued
 * entries keep a history: a comma-separated code list under the values key, each value under its
 * path plus code, and the last-used code under its own key. actionPerformed and valueChanged copy
 * component text into entries and reload child entries, whose keys include the parent's current
 * code. Methods that change a component themselves detach this binder as its listener while they
 * do so.
 */
package app.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.DefaultListModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public final class CodeComponentBinder implements ActionListener, ListSelectionListener {
   public String treeName;
   /**
    * Entries in insertion order. findEntry returns the first one with a matching code, and every
    * child and event loop scans this list.
    */
   private ObjectStack entries = new ObjectStack();
   private PropertyStore store;
   public SwingHelper errorHandler;
   /**
    * Passed as persistLastUsed in saveAll; it starts true and nothing in this class changes it.
    */
   private boolean storeLastUsed = true;
   private KeyStroke deleteKey;
   /**
    * When false, actionPerformed and valueChanged ignore events; direct calls still work.
    */
   public boolean enabled = true;
   private ListSelectionListener selectionListener = null;

   public CodeComponentBinder(PropertyStore store, String treeName) {
      this.store = store;
      this.treeName = treeName;
      // Shared handler that shows exceptions caught in the event handlers and during history
      // trimming.
      this.errorHandler = SwingHelper.instance;
      // The stroke fires on press with no modifiers.
      this.deleteKey = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0, false);
   }

   /**
    * Registers a multi-valued search-history entry listed newest first: reversed flips the stored
    * order in loadValues, and sorted is off so the flip is kept. It must run before bindComponent
    * names this code, because findEntry throws for unknown codes.
    */
   public final void addFindWhatEntry() {
      CodeEntry entry;
      (entry = new CodeEntry(this, "FINDWHAT", true)).sorted = false;
      entry.reversed = true;
      addEntry((CodeEntry)null, entry);
   }

   /**
    * Same setup as addFindWhatEntry under its own code, so its history uses separate store keys.
    */
   public final void addFindWhereEntry() {
      CodeEntry entry;
      (entry = new CodeEntry(this, "FINDWHERE", true)).sorted = false;
      entry.reversed = true;
      addEntry((CodeEntry)null, entry);
   }

   /**
    * Same setup again, under the code FINDREPLACE.
    */
   public final void addFindReplaceEntry() {
      CodeEntry entry;
      (entry = new CodeEntry(this, "FINDREPLACE", true)).sorted = false;
      entry.reversed = true;
      addEntry((CodeEntry)null, entry);
   }

   /**
    * Looks the entry up (this throws if no entry has the code), attaches the component and starts
    * listening to it. For combo boxes it also puts a DeleteItemAction on the Delete key. For an
    * editable combo the action goes on the editor text field, since that field holds focus;
    * otherwise it goes on the combo itself.
    */
   public final void bindComponent(String code, JComponent component) {
      CodeEntry entry = findEntry(code);
      entry.component = component;
      this.addListener(entry);
      if (entry.component instanceof JComboBox) {
         JComboBox comboBox;
         if ((comboBox = (JComboBox)entry.component).isEditable()) {
            JTextField editor;
            ActionListener existing;
            // If a DeleteItemAction is already registered for Delete, that action is reused, with
            // this binder and entry set as its secondary targets, rather than stacking a second
            // action.
            if ((existing = (editor = (JTextField)comboBox.getEditor().getEditorComponent()).getActionForKeyStroke(this.deleteKey)) instanceof DeleteItemAction) {
               DeleteItemAction action;
               (action = (DeleteItemAction)existing).secondaryPanel = this;
               action.secondaryComboHolder = entry;
            } else {
               // Otherwise the new action receives whatever was registered for Delete before and
               // replaces that registration while the field has focus.
               DeleteItemAction action = new DeleteItemAction(this, this, entry, existing);
               editor.unregisterKeyboardAction(this.deleteKey);
               editor.registerKeyboardAction(action, this.deleteKey, JComponent.WHEN_FOCUSED);
            }
         } else {
            ActionListener existing;
            // Same reuse-or-install logic as the editable branch, applied to the combo itself.
            if ((existing = comboBox.getActionForKeyStroke(this.deleteKey)) instanceof DeleteItemAction) {
               DeleteItemAction action;
               (action = (DeleteItemAction)existing).secondaryPanel = this;
               action.secondaryComboHolder = entry;
            } else {
               DeleteItemAction action = new DeleteItemAction(this, this, entry, existing);
               comboBox.unregisterKeyboardAction(this.deleteKey);
               comboBox.registerKeyboardAction(action, this.deleteKey, JComponent.WHEN_FOCUSED);
            }
         }
      }

   }

   /**
    * Reads the entry's saved value. A multi-valued entry follows its last-used code, e.g.
    * FINDWHATS_LAST_USED = 003 leads to the key FINDWHAT003; with no last-used code the result is
    * the empty string. A single-valued entry reads the key equal to its path.
    */
   private String readValue(CodeEntry entry) {
      String value = "";
      if (entry.multiValued) {
         String lastUsedKey = entry.getLastUsedKey();
         String lastUsed;
         if (!(lastUsed = this.store.getPropertyOr(lastUsedKey, "")).equals("")) {
            value = this.store.getPropertyOr(entry.getPath() + lastUsed, "");
         }
      } else {
         value = this.store.getPropertyOr(entry.getPath(), "");
      }

      return value;
   }

   /**
    * Returns the last-used code for a multi-valued entry. A single-valued one gets "", which
    * update ignores for such entries anyway.
    */
   private String readLastUsed(CodeEntry entry) {
      String lastUsed = "";
      if (entry.multiValued) {
         String lastUsedKey = entry.getLastUsedKey();
         lastUsed = this.store.getPropertyOr(lastUsedKey, "");
      }

      return lastUsed;
   }

   /**
    * Replaces every entry's in-memory state with the store's, then refills and selects each bound
    * component. Entries are handled in list order, so a child's path uses its parent's freshly
    * loaded current code only if the parent was added first.
    */
   public final void reloadAll() {
      for(int i = 0; i < this.entries.size(); ++i) {
         CodeEntry entry = (CodeEntry)this.entries.getAt(i);
         String value = this.readValue(entry);
         entry.update(this.readLastUsed(entry), value);
         if (entry.component != null) {
            this.populateComponent(entry);
            // A null value skips code resolution and only pushes the entry's current value into
            // the component.
            this.applyValue(entry, (String)null, false);
         }

         // Clears the text selection left in the editor after setSelectedItem. The cast requires
         // every bound JComboBox to be a ComboBox.
         if (entry.component instanceof JComboBox) {
            ((ComboBox)entry.component).getTextField().select(0, 0);
         }
      }

   }

   /**
    * Registers this binder as action listener for combo and text components, or as selection
    * listener for lists; a null component is skipped. Any other component type raises an Exception
    * that is rethrown unchecked.
    */
   private void addListener(CodeEntry entry) {
      try {
         if (entry.component != null) {
            if (entry.component instanceof JComboBox) {
               ((JComboBox)entry.component).addActionListener(this);
            } else if (entry.component instanceof JPasswordField) {
               ((JPasswordField)entry.component).addActionListener(this);
            } else if (entry.component instanceof JTextField) {
               ((JTextField)entry.component).addActionListener(this);
            } else {
               if (!(entry.component instanceof JList)) {
                  throw new Exception("addActionListener: Unknown component:" + entry.component);
               }

               ((JList)entry.component).addListSelectionListener(this);
            }
         }

      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Mirror of addListener, used around programmatic changes so that they do not fire
    * actionPerformed or valueChanged.
    */
   private void removeListener(CodeEntry entry) {
      try {
         if (entry.component != null) {
            if (entry.component instanceof JComboBox) {
               ((JComboBox)entry.component).removeActionListener(this);
            } else if (entry.component instanceof JPasswordField) {
               ((JPasswordField)entry.component).removeActionListener(this);
            } else if (entry.component instanceof JTextField) {
               ((JTextField)entry.component).removeActionListener(this);
            } else {
               if (!(entry.component instanceof JList)) {
                  throw new Exception("removeActionListener: Unknown component:" + entry.component);
               }

               ((JList)entry.component).removeListSelectionListener(this);
            }
         }

      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Sets a value for the entry with this code; with flag true its child entries are then reloaded
    * from the store.
    */
   public final void setValueFlagged(String code, String value, boolean flag) {
      CodeEntry entry = this.findEntry(code);
      this.applyValue(entry, value, flag);
   }

   /**
    * A null value leaves the entry alone and only re-shows its current value. A non-null value on
    * a multi-valued entry also takes the code of its matching stored value, or a fresh code from
    * nextCodeNumber that is not yet saved.
    */
   private void applyValue(CodeEntry entry, String value, boolean refresh) {
      try {
         // Detached first so that setText and setSelectedItem below do not call back into
         // actionPerformed; addListener at the end restores it.
         this.removeListener(entry);
         entry.getStoredValue(true);
         if (value != null) {
            String codeNumber = null;
            if (entry.multiValued) {
               codeNumber = this.resolveValue(entry, value);
            }

            entry.update(codeNumber, value);
         }

         String stored = entry.getStoredValue(true);
         if (entry.component != null) {
            if (entry.component instanceof JComboBox) {
               // A non-empty value missing from the combo's items is added first so it can be
               // selected; an empty value is selected without being added.
               if (stored != null && !"".equals(stored)) {
                  int index = ComboBox.indexOf(((JComboBox)entry.component).getModel(), stored);
                  if (index == -1) {
                     ((JComboBox)entry.component).addItem(stored);
                  }
               }

               ((JComboBox)entry.component).setSelectedItem(stored);
            } else if (entry.component instanceof JPasswordField) {
               ((JPasswordField)entry.component).setText(stored);
            } else if (entry.component instanceof JTextField) {
               ((JTextField)entry.component).setText(stored);
            } else {
               if (!(entry.component instanceof JList)) {
                  throw new Exception("setCodeComponentText: Unknown component:" + entry.component);
               }

               // A list changes only for a non-null value: the value is appended to the model when
               // absent, then selected and scrolled into view.
               if (value != null) {
                  JList list;
                  DefaultListModel model = (DefaultListModel)(list = (JList)entry.component).getModel();
                  boolean found = false;

                  for(int i = 0; i < model.getSize(); ++i) {
                     if (value.equals((String)model.getElementAt(i))) {
                        found = true;
                        break;
                     }
                  }

                  if (found) {
                     list.setSelectedValue(stored, true);
                  } else {
                     model.addElement(stored);
                     list.setSelectedValue(stored, true);
                  }
               }
            }
         }

         if (refresh) {
            this.refreshEntry(entry);
         }

         this.addListener(entry);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   private void updateAllComponents() {
      for(int i = 0; i < this.entries.size(); ++i) {
         CodeEntry entry = (CodeEntry)this.entries.getAt(i);
         this.updateComponent(entry);
      }

   }

   /**
    * Copies the component's text into the entry. Null becomes "". For a multi-valued entry the
    * currentCode becomes the code of the matching stored value, or the next free code.
    */
   private void updateComponent(CodeEntry entry) {
      if (entry.component != null) {
         String value;
         if ((value = getComponentValue(entry)) == null) {
            value = "";
         }

         String codeNumber = null;
         if (entry.multiValued) {
            codeNumber = this.resolveValue(entry, value);
         }

         entry.update(codeNumber, value);
      }
   }

   /**
    * Reads what the user sees. For an editable combo this is the editor item (typed text not yet
    * committed), otherwise the selected item. Text and password fields give their text. A list
    * gives its selected value, which is null when nothing is selected. A null component gives "".
    * Items are cast to String, so components must hold strings.
    */
   public static String getComponentValue(CodeEntry entry) {
      try {
         String value;
         if (entry.component == null) {
            value = "";
         } else if (entry.component instanceof JComboBox) {
            if (((JComboBox)entry.component).isEditable()) {
               value = (String)((JComboBox)entry.component).getEditor().getItem();
            } else {
               value = (String)((JComboBox)entry.component).getSelectedItem();
            }
         } else if (entry.component instanceof JPasswordField) {
            value = ((JPasswordField)entry.component).getText();
         } else if (entry.component instanceof JTextField) {
            value = ((JTextField)entry.component).getText();
         } else {
            if (!(entry.component instanceof JList)) {
               throw new Exception("setCodeValueFromComponents: Unknown component:" + entry.component);
            }

            value = (String)((JList)entry.component).getSelectedValue();
         }

         return value;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Appends the entry to the list that findEntry and every other loop here scan; the entry's
    * parent is set to null.
    */
   public final void addEntry(CodeEntry parent, CodeEntry entry) {
      entry.parent = null;
      this.entries.push(entry);
   }

   /**
    * Linear scan by code in which the first match wins. When nothing matches, an Exception is
    * thrown through sneakyThrow, so callers get it without a throws clause.
    */
   public final CodeEntry findEntry(String code) {
      try {
         for(int i = 0; i < this.entries.size(); ++i) {
            CodeEntry entry;
            if ((entry = (CodeEntry)this.entries.getAt(i)).code.equals(code)) {
               return entry;
            }
         }

         throw new Exception("Did not find this code:" + code);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   private ObjectStack getValues(CodeEntry entry) {
      String path = entry.getPath();
      return loadValues(entry, path, true);
   }

   /**
    * Returns the stored values of a multi-valued entry, or an empty stack for a single-valued one.
    * The code list under path plus S is split at commas, and each code is replaced in place by the
    * value under path plus code, with "" for a missing value. Example: FINDWHATS = 001,003 with
    * FINDWHAT001 = a and FINDWHAT003 = b gives [a, b], or [b, a] when ordered and reversed.
    * Sorting, when on, runs after reversing.
    */
   public final ObjectStack loadValues(CodeEntry entry, String path, boolean ordered) {
      ObjectStack values = new ObjectStack();
      if (entry.multiValued) {
         ObjectStack codes = new ObjectStack();
         if (entry.multiValued) {
            String joined = this.store.getPropertyOr(entry.appendSuffix(path), "");
            String[] parts = SwingHelper.splitBy(joined, ",");

            for(int i = 0; i < parts.length; i++) {
               codes.push(parts[i]);
            }
         }

         values = codes;

         for(int i = 0; i < values.size(); ++i) {
            values.set(i, this.store.getPropertyOr(path + values.get(i), ""));
         }

         if (ordered) {
            // New codes are appended to the end of the code list, so reversing puts the most
            // recently added value first.
            if (entry.reversed) {
               ObjectStack reversed = new ObjectStack(values.size());

               for(int i = values.size() - 1; i >= 0; --i) {
                  reversed.push((String)values.getAt(i));
               }

               values = reversed;
            }

            if (entry.sorted) {
               SwingHelper.sortNodes(values, true);
            }
         }
      }

      return values;
   }

   /**
    * Refills a combo or list with the entry's history and selects the saved value from readValue,
    * falling back to selecting "". Text fields and null components are not refilled.
    */
   private void populateComponent(CodeEntry entry) {
      ObjectStack values = this.getValues(entry);
      String selected = this.readValue(entry);
      this.removeListener(entry);
      if (entry.component instanceof JComboBox) {
         JComboBox comboBox;
         (comboBox = (JComboBox)entry.component).removeAllItems();
         int count = values.size();

         for(int i = 0; i < count; ++i) {
            comboBox.addItem(values.getAt(i));
         }

         if (selected == null || "".equals(selected)) {
            selected = "";
         }

         comboBox.setSelectedItem(selected);
      } else if (entry.component instanceof JList) {
         JList list;
         DefaultListModel model = (DefaultListModel)(list = (JList)entry.component).getModel();
         model.removeAllElements();
         int count = values.size();

         for(int i = 0; i < count; ++i) {
            model.addElement(values.getAt(i));
         }

         if (selected != null && !"".equals(selected)) {
            list.setSelectedValue(selected, true);
         } else {
            list.setSelectedValue("", true);
         }
      } else {
         return;
      }

      this.addListener(entry);
   }

   /**
    * Reloads only the entries below this one; this entry's own value stays as it is.
    */
   private void refreshEntry(CodeEntry entry) {
      this.refreshDependents(entry, false);
   }

   /**
    * The entry itself is reloaded only when reload is true. Every entry whose parent is this one
    * is reloaded recursively, because its path includes the parent's currentCode.
    */
   private void refreshDependents(CodeEntry entry, boolean reload) {
      // The entry's currentCode is updated here before its children are visited, because their
      // getPath includes it.
      if (reload) {
         String value = this.readValue(entry);
         entry.update(this.readLastUsed(entry), value);
         this.populateComponent(entry);
         if (entry.component != null) {
            this.applyValue(entry, (String)null, false);
         }
      }

      // Parent links must not form a cycle, or this recursion never ends.
      for(int i = 0; i < this.entries.size(); ++i) {
         CodeEntry child;
         if ((child = (CodeEntry)this.entries.getAt(i)).parent == entry) {
            this.refreshDependents(child, true);
         }
      }

   }

   /**
    * Finds a code for the value without persisting it; only history trimming may write to the
    * store.
    */
   private String resolveValue(CodeEntry entry, String value) {
      return this.resolveValueFull(entry, value, false, false);
   }

   /**
    * Set while resolveValueFull trims the oldest value. The replaceEntry call made during the trim
    * calls resolveValue again, and this flag stops that call from starting a second trim.
    */
   private boolean updating = false;

   /**
    * Returns the code whose stored value equals value, else a new code from nextCodeNumber. With
    * persist, it writes the code list, the value and, if asked, the last-used code. Example:
    * FINDWHATS = 001,002 with FINDWHAT002 = foo resolves foo to 002, while an unknown value gets a
    * fresh code appended to the list.
    */
   private String resolveValueFull(CodeEntry entry, String value, boolean persist, boolean persistLastUsed) {
      String joined;
      String[] codes = SwingHelper.splitBy(joined = this.store.getPropertyOr(entry.getValuesKey(), ""), ",");
      // maxCount starts at -1, which keeps trimming off. A list longer than maxCount loses only
      // one value per call, so several calls may be needed to reach the limit.
      if (!this.updating && entry.maxCount > 0 && codes.length > entry.maxCount) {
         // Too many stored values: drop the first one before resolving.
         this.updating = true;
         String oldest = this.store.getProperty(entry.appendToPath(codes[0]));

         try {
            this.replaceEntry(entry, entry, oldest);
         } catch (Exception e) {
            // A failed trim is shown to the user; updating is still reset below, so later calls
            // can trim again.
            this.errorHandler.showException(e);
         }

         this.updating = false;
         // The list is read again because replaceEntry has removed the oldest code from it.
         codes = SwingHelper.splitBy(joined = this.store.getPropertyOr(entry.getValuesKey(), ""), ",");
      }

      int found = -1;
      String path = entry.getPath();

      for(int i = 0; i < codes.length; ++i) {
         // The first code whose stored value matches wins, so duplicate values resolve to the
         // earliest listed code.
         if (this.store.getPropertyOr(path + codes[i], "").equals(value)) {
            found = i;
            break;
         }
      }

      String code;
      if (found == -1) {
         code = nextCodeNumber(entry, codes);
         if (persist) {
            if (joined.equals("")) {
               joined = code;
            } else {
               joined = joined + "," + code;
            }
         }
      } else {
         code = codes[found];
      }

      // The value is written under the key for the entry's currentCode, not under the
      // returned code.
      if (persist) {
         this.store.setProperty(entry.getValuesKey(), joined);
         this.store.setProperty(entry.getCurrentValueKey(), value);
         if (persistLastUsed) {
            this.store.setProperty(entry.getLastUsedKey(), code);
         }
      }

      return code;
   }

   /**
    * Takes the highest existing code and adds two, or uses the first free number once that sum
    * exceeds 5. Codes are compared as strings, which agrees with numeric order only while all
    * codes have the same zero-padded width.
    */
   private static String nextCodeNumber(CodeEntry entry, String[] codes) {
      String highest = "";

      for(int i = 0; i < codes.length; ++i) {
         if (highest.compareTo(codes[i]) < 0) {
            highest = codes[i];
         }
      }

      // Up to two leading zeros are removed before parsing, e.g. 004 becomes 4.
      if (highest.startsWith("0")) {
         highest = highest.substring(1);
      }

      if (highest.startsWith("0")) {
         highest = highest.substring(1);
      }

      if (highest.equals("")) {
         highest = "0";
      }

      // The number is raised by one here and again in the test below. An empty list gives 0, then
      // 1, then 2, so the first code is 2 padded to codeWidth; codes 001 and 002 give 4.
      int next = SwingHelper.parseInt(highest) + 1;
      // Above 5, numbers from 1 up to the limit are tried in order, and the first whose padded
      // form is not in the list is used, such as a gap left by a removed code. If none is free,
      // next keeps its raised value.
      if (++next > 5) {
         // Look for the first free code number.
         int limit = SwingHelper.parseInt(SwingHelper.padLeft("", entry.codeWidth, "9"));

         for(int candidate = 1; candidate <= limit; ++candidate) {
            String padded = SwingHelper.padLeft("" + candidate, entry.codeWidth);

            int index;
            for(index = 0; index < codes.length && !padded.equals(codes[index]); ++index) {
            }

            if (index >= codes.length) {
               next = candidate;
               break;
            }
         }
      }

      String result = SwingHelper.padLeft("" + next, entry.codeWidth);
      return result;
   }

   /**
    * Removes the given value from the entry's history through replaceEntry, along with everything
    * stored under its child entries for that value's code.
    */
   public final void setValue(String code, String value) {
      CodeEntry entry = this.findEntry(code);
      this.replaceEntry(entry, entry, value);
   }

   /**
    * Same as setValue for an entry already at hand.
    */
   public final void setEntryValue(CodeEntry entry, String value) {
      this.replaceEntry(entry, entry, value);
   }

   /**
    * Deletes one value from an entry, and for multi-valued entries also its stored value and its
    * code in the list. It removes the value's item from the component and, recursively, every
    * value stored under child entries for that code. origin is the entry the deletion started
    * from; only there is the component re-read and the children refreshed.
    */
   private void replaceEntry(CodeEntry origin, CodeEntry entry, String value) {
      this.removeListener(entry);
      String oldValue = entry.getValue();
      String oldCode = entry.currentCode;
      // The entry is pointed at the value's code first, so the child paths and getCurrentValueKey
      // below address the data stored under that code.
      String code = this.resolveValue(entry, value);
      entry.update(code, value);

      for(int i = 0; i < this.entries.size(); ++i) {
         CodeEntry child;
         if ((child = (CodeEntry)this.entries.getAt(i)).parent == entry) {
            ObjectStack childValues = this.getValues(child);

            for(int j = 0; j < childValues.size(); ++j) {
               // Each child value is removed recursively before the child's own list and last-used
               // keys are deleted.
               this.replaceEntry(origin, child, (String)childValues.getAt(j));
            }

            if (child.multiValued) {
               String lastUsedKey = child.getLastUsedKey();
               this.store.remove(lastUsedKey);
               String valuesKey = child.getValuesKey();
               this.store.remove(valuesKey);
            } else {
               String path = child.getPath();
               this.store.remove(path);
            }
         }
      }

      JComboBox comboBox = null;
      JList list = null;
      DefaultListModel model = null;
      if (entry.component instanceof JComboBox) {
         comboBox = (JComboBox)entry.component;
      } else if (entry.component instanceof JList) {
         model = (DefaultListModel)(list = (JList)entry.component).getModel();
      }

      int selectedIndex = -1;
      if (comboBox != null) {
         comboBox.getSelectedIndex();
         comboBox.removeItem(value);
      } else if (list != null) {
         selectedIndex = list.getSelectedIndex();
         model.removeElement(value);
      }

      if (entry.multiValued) {
         String currentValueKey = entry.getCurrentValueKey();
         this.store.remove(currentValueKey);
         String lastUsedKey = entry.getLastUsedKey();
         String nextValue = "";
         // The value shown next is what the combo now selects, or its first item. For a list it is
         // the item at the old index, moved back to the new last item if needed. Resolving it
         // gives the code saved as last used.
         if (comboBox != null) {
            int index;
            if ((index = comboBox.getSelectedIndex()) == -1) {
               index = 0;
            }

            if (index != -1 && index < comboBox.getItemCount()) {
               nextValue = (String)comboBox.getItemAt(index);
            }
         } else if (list != null) {
            int index = selectedIndex;
            // E.g. removing the last of three items at index 2 leaves two items, so index 1 is
            // taken.
            if (selectedIndex > model.size() - 1) {
               index = model.size() - 1;
            }

            if (index != -1 && index < model.size()) {
               nextValue = (String)model.elementAt(index);
            }
         }

         String nextCode = this.resolveValue(entry, nextValue);
         this.store.setProperty(lastUsedKey, nextCode);
         String valuesKey = entry.getValuesKey();
         String joined = this.store.getPropertyOr(valuesKey, "");
         String cleaned;
         // The code is cut out of the joined list and stray commas are tidied: 001,002,003 without
         // 002 becomes 001,,003 and then 001,003.
         if ((cleaned = SwingHelper.replaceAll(SwingHelper.replaceAll(joined, code, ""), ",,", ",")).startsWith(",")) {
            cleaned = cleaned.substring(1);
         }

         if (cleaned.endsWith(",")) {
            cleaned = cleaned.substring(0, cleaned.length() - 1);
         }

         this.store.setProperty(valuesKey, cleaned);
         // When this entry's shown value itself was deleted, the entry takes whatever the
         // component now shows and its children reload. Otherwise the previous code and value are
         // put back, since the earlier update served only to build keys.
         if (origin == entry && value != null && value.equals(oldValue)) {
            this.updateComponent(entry);
            this.refreshDependents(entry, false);
         } else {
            entry.update(oldCode, oldValue);
         }
      } else {
         // A single-valued entry keeps its own stored value; only its children's keys were
         // removed.
         entry.update(oldCode, oldValue);
      }

      this.addListener(entry);
   }

   /**
    * Copies every component into its entry first, so each child's path uses its parent's on-screen
    * code, then writes every entry. Multi-valued entries add a new value's code to the list and
    * save the last-used code, and every entry has modified cleared.
    */
   public final void saveAll() {
      this.updateAllComponents();

      for(int i = 0; i < this.entries.size(); ++i) {
         CodeEntry entry;
         if ((entry = (CodeEntry)this.entries.getAt(i)).multiValued) {
            String value = entry.getValue();
            this.resolveValueFull(entry, value, true, this.storeLastUsed);
            // Writes the value again under the current code key, which updateComponent has already
            // set to the code resolved for this same value.
            this.store.setProperty(entry.getCurrentValueKey(), entry.getStoredValue(false));
         } else {
            this.store.setProperty(entry.getPath(), entry.getStoredValue(false));
         }

         entry.modified = false;
      }

   }

   @Override
   public final String toString() {
      String result = "";

      for(int i = 0; i < this.entries.size(); ++i) {
         CodeEntry entry = (CodeEntry)this.entries.getAt(i);
         result = result + entry.toString() + "\n";
      }

      return result;
   }

   /**
    * Events are ignored while the selection is still adjusting. A list change re-reads every bound
    * component, not just the list, before reloading the children of the matching entry.
    */
   public final void valueChanged(ListSelectionEvent event) {
      if (this.enabled && !event.getValueIsAdjusting()) {
         for(int i = 0; i < this.entries.size(); ++i) {
            CodeEntry entry;
            if ((entry = (CodeEntry)this.entries.getAt(i)).component == event.getSource()) {
               try {
                  this.updateAllComponents();
                  this.refreshDependents(entry, false);
               } catch (Exception e) {
                  this.errorHandler.showException(e);
               }
            }
         }

      }
   }

   /**
    * An action from a combo or text field updates only the matching entry and reloads its
    * children; exceptions are shown to the user, not thrown.
    */
   public final void actionPerformed(ActionEvent event) {
      if (this.enabled) {
         for(int i = 0; i < this.entries.size(); ++i) {
            CodeEntry entry;
            if ((entry = (CodeEntry)this.entries.getAt(i)).component == event.getSource()) {
               try {
                  this.updateComponent(entry);
                  this.refreshDependents(entry, false);
               } catch (Exception e) {
                  this.errorHandler.showException(e);
               }
            }
         }

      }
   }

   // Rethrows any throwable without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is unchecked and erased, so the original throwable propagates unchanged whether
      // checked or not. The RuntimeException return type only lets callers write throw
      // sneakyThrow(...); the method never returns.
      throw (T)thrown;
   }
}
