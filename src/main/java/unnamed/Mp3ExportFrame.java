/*
 * Window for marking segments of an mp3 file and lining them up with verses of a chapter. The path
 * field or file chooser names the file, the book and chapter combos drive an embedded MainFrame
 * that shows the reference, and a VerseAudioPlayer plays the file. While the player is stopped,
 * the mark button turns the player's recorded positions into an AudioSegment pushed onto
 * selections; reset replays the last segment, and remove pops it first. Each change goes through
 * updatePreview, which lists the segments in a label, copies that list to the clipboard and points
 * the preview at the verse numbered by the segment count.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;

import app.ui.ActionButton;
import app.ui.ComboBox;
import app.ui.ExtensionFileFilter;
import app.ui.ObjectStack;
import app.ui.SwingHelper;
import app.ui.TextInput;

public final class Mp3ExportFrame extends JFrame implements ActionListener, ChangeListener {
    /**
     * Set to true only as the constructor's last step.
     */
    boolean initialized = false;
    private TextInput pathField;
    private ActionButton browseButton;
    private JFileChooser fileChooser = null;
    private String browseCommand = "PATH";
    private SwingHelper messages;
    private BibleSession app;
    private ActionButton playButton;
    private ActionButton addButton;
    private ActionButton resetButton;
    private ActionButton removeButton;
    /**
     * Stack of AudioSegment marks in the order they were added; the last element is the one
     * playSelection replays and the remove button drops.
     */
    private ObjectStack selections = new ObjectStack();
    private ComboBox bookCombo;
    private ComboBox chapterCombo;
    JSlider slider;
    JLabel statusLabel;
    private JLabel selectionLabel;
    private JLabel countLabel;
    private MainFrame player;
    private VerseAudioPlayer audioPlayer;
    public Mp3ExportFrame() throws BadLocationException {
        GridBagConstraints c = new GridBagConstraints();
        this.audioPlayer = new VerseAudioPlayer();
        // Gives the player a back reference to this frame.
        this.audioPlayer.frame = this;
        this.messages = SwingHelper.instance;
        this.app = BibleSession.instance;
        this.pathField = new TextInput(50, (byte) 0);
        this.pathField.select(0, 0);
        this.browseButton = new ActionButton("..");
        this.browseButton.setActionCommand(this.browseCommand);
        this.browseButton.addActionListener(this);
        Dimension fixedSize = new Dimension(21, 21);
        this.browseButton.setPreferredSize(fixedSize);
        this.browseButton.setMaximumSize(fixedSize);
        this.browseButton.setMinimumSize(fixedSize);
        this.playButton = new ActionButton("", IconLibrary.getPlayerPauseIcon());
        this.playButton.addActionListener(this);
        // The current bible of the main view decides which books the combo offers, from its first
        // book to its last.
        SwordBible bible = BibleSession.mainFrame.mainView.textPanel.getCurrentBible();
        this.bookCombo = new ComboBox();

        int bibleBook;
        for (bibleBook = bible.getFirstBook(); bibleBook <= bible.getLastBook(); ++bibleBook) {
            this.bookCombo.addItem(new Integer(bibleBook), this.app.getBookNameFormatted(bibleBook, true, true));
        }

        this.bookCombo.setSelectedItem(40);
        this.chapterCombo = new ComboBox();

        // Chapters 1 to 150 are offered for every book, whatever book is selected.
        for (bibleBook = 1; bibleBook <= 150; ++bibleBook) {
            this.chapterCombo.addItem(new Integer(bibleBook), "" + new Integer(bibleBook));
        }

        this.chapterCombo.setSelectedItem(1);
        // Listeners are attached only after the initial selections, so those setSelectedItem calls
        // don't run updatePreview while the labels and the preview player are still unset.
        this.bookCombo.addActionListener(this);
        this.chapterCombo.addActionListener(this);
        // These three captions are fixed strings, unlike the other labels, which go through
        // translate.
        this.addButton = new ActionButton("Jelöl", IconLibrary.getPlayerMarkIcon());
        this.addButton.addActionListener(this);
        this.resetButton = new ActionButton("Vissza", IconLibrary.getPlayerBackIcon());
        this.resetButton.addActionListener(this);
        this.removeButton = new ActionButton("Utolsó törlése", IconLibrary.getPlayerDeleteIcon());
        this.removeButton.addActionListener(this);
        this.slider = new JSlider();
        this.slider.setValue(0);
        // The slider starts at 0 and disabled; stateChanged below reacts to its value changes.
        this.slider.setEnabled(false);
        this.slider.addChangeListener(this);
        this.statusLabel = new JLabel("     ");
        this.selectionLabel = new JLabel("     ");
        this.countLabel = new JLabel("     ");
        // A second MainFrame serves as the verse preview. Its left panel, toolbar and the bottom
        // of its split pane are hidden, and only its main panel, fixed at 300 by 300, is placed in
        // controlPanel.
        this.player = new MainFrame(true);
        this.player.leftPanel.setVisible(false);
        this.player.toolBarPanel.setVisible(false);
        this.player.splitPane.setBottomComponent(null);
        this.player.mainPanel.setMinimumSize(new Dimension(300, 300));
        this.player.mainPanel.setPreferredSize(new Dimension(300, 300));
        JPanel pathPanel = new JPanel(new GridBagLayout());
        SwingHelper.resetConstraints(c);
        c.gridy = 5;
        c.gridx = 0;
        c.weightx = 0.0D;
        c.weighty = 0.0D;
        c.insets = new Insets(15, 15, 0, 0);
        // Anchor 13 is EAST, which puts each label against its field. Fields use 17 (WEST), fill 2
        // is HORIZONTAL, and gridwidth 0 makes a component take the rest of its row.
        c.anchor = 13;
        pathPanel.add(new JLabel(this.messages.translate("File path:")), c);
        c.anchor = 17;
        c.gridy = 5;
        c.gridx = 1;
        c.weightx = 1.0D;
        c.weighty = 0.0D;
        c.insets = new Insets(15, 5, 0, 5);
        c.fill = 2;
        pathPanel.add(this.pathField, c);
        c.fill = 0;
        c.gridy = 5;
        c.gridx = 2;
        c.weightx = 0.0D;
        c.weighty = 0.0D;
        c.insets = new Insets(15, 0, 0, 15);
        pathPanel.add(this.browseButton, c);
        JPanel bookPanel = new JPanel(new GridBagLayout());
        SwingHelper.resetConstraints(c);
        c.gridy = 0;
        c.gridx = 0;
        c.insets = new Insets(15, 15, 0, 0);
        c.anchor = 13;
        bookPanel.add(new JLabel(this.messages.translate("Book") + ": "), c);
        c.anchor = 17;
        c.gridy = 0;
        c.gridx = 1;
        c.insets = new Insets(15, 5, 0, 5);
        bookPanel.add(this.bookCombo, c);
        c.gridy = 0;
        c.gridx = 2;
        c.insets = new Insets(15, 15, 0, 0);
        c.anchor = 13;
        bookPanel.add(new JLabel(this.messages.translate("Chapter") + ": "), c);
        c.anchor = 17;
        c.gridy = 0;
        c.gridx = 3;
        c.insets = new Insets(15, 5, 0, 15);
        bookPanel.add(this.chapterCombo, c);
        c.gridy = 0;
        c.gridx = 4;
        c.insets = new Insets(15, 15, 0, 0);
        c.anchor = 13;
        bookPanel.add(new JLabel(this.messages.translate("Verse") + ": "), c);
        c.anchor = 17;
        c.gridy = 0;
        c.gridx = 5;
        c.insets = new Insets(15, 5, 0, 15);
        bookPanel.add(this.countLabel, c);
        JPanel controlPanel = new JPanel(new GridBagLayout());
        SwingHelper.resetConstraints(c);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 1.0D;
        c.weighty = 0.0D;
        c.fill = 2;
        c.gridwidth = 0;
        controlPanel.add(this.slider, c);
        c.gridwidth = 1;
        c.fill = 0;
        c.gridy = 1;
        c.gridx = 0;
        c.weightx = 0.0D;
        c.weighty = 0.0D;
        c.gridwidth = 0;
        controlPanel.add(this.statusLabel, c);
        c.gridwidth = 1;
        c.gridy = 2;
        c.gridx = 0;
        c.weightx = 0.0D;
        c.weighty = 0.0D;
        c.insets = new Insets(15, 10, 15, 0);
        controlPanel.add(this.playButton, c);
        c.gridy = 2;
        c.gridx = 1;
        c.weightx = 0.0D;
        c.weighty = 0.0D;
        c.insets = new Insets(15, 10, 15, 0);
        controlPanel.add(this.addButton, c);
        c.gridy = 2;
        c.gridx = 2;
        c.weightx = 0.0D;
        c.weighty = 0.0D;
        c.insets = new Insets(15, 10, 15, 0);
        controlPanel.add(this.resetButton, c);
        c.gridy = 2;
        c.gridx = 3;
        c.weightx = 0.0D;
        c.weighty = 0.0D;
        c.insets = new Insets(15, 10, 15, 0);
        controlPanel.add(this.removeButton, c);
        c.gridy = 3;
        c.gridx = 0;
        c.weightx = 1.0D;
        c.weighty = 1.0D;
        c.insets = new Insets(15, 10, 15, 0);
        c.gridwidth = 0;
        // fill 1 (BOTH) with both weights at 1 lets the preview panel take the spare space in
        // controlPanel.
        c.fill = 1;
        controlPanel.add(this.player.mainPanel, c);
        c.fill = 0;
        c.gridwidth = 1;
        c.gridy = 4;
        c.gridx = 0;
        c.weightx = 0.0D;
        c.weighty = 0.0D;
        c.insets = new Insets(15, 10, 15, 0);
        c.gridwidth = 0;
        controlPanel.add(this.selectionLabel, c);
        c.gridwidth = 1;
        JPanel mainPanel = new JPanel(new GridBagLayout());
        SwingHelper.resetConstraints(c);
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 1.0D;
        c.weighty = 0.0D;
        c.insets = new Insets(15, 5, 0, 5);
        c.fill = 2;
        mainPanel.add(pathPanel, c);
        c.fill = 0;
        c.gridy = 1;
        c.gridx = 0;
        c.weightx = 1.0D;
        c.weighty = 0.0D;
        c.insets = new Insets(15, 5, 0, 5);
        mainPanel.add(bookPanel, c);
        c.gridy = 2;
        c.gridx = 0;
        c.weightx = 1.0D;
        c.weighty = 1.0D;
        c.insets = new Insets(15, 5, 0, 5);
        c.fill = 1;
        mainPanel.add(controlPanel, c);
        c.fill = 0;

        ImageIcon appIcon;
        if ((appIcon = IconLibrary.getPlayerPlayIcon()) != null) {
            this.setIconImage(appIcon.getImage());
        }

        this.getContentPane().add(mainPanel);
        this.validate();
        this.pack();
        this.setTitle("mp3");
        // The first preview runs before initialized is set, so the labels and the preview already
        // reflect the preselected book and chapter.
        this.updatePreview();
        this.initialized = true;
    }

    public final void showCentered() {
        this.setLocationRelativeTo(BibleSession.mainFrame);
        this.setVisible(true);
    }

    public final void actionPerformed(ActionEvent e) {
        try {
            // The chooser is built once and reused, keeping its mp3 filter across clicks.
            if (e.getActionCommand().equals(this.browseCommand)) {
                if (this.fileChooser == null) {
                    this.fileChooser = new JFileChooser(SwingHelper.getDefaultDirectory2());
                    ExtensionFileFilter ff = new ExtensionFileFilter("mp3", "mp3 " + this.messages.translate("files"));
                    this.fileChooser.setFileFilter(ff);
                }

                String defpath;
                // Start directory: the path field text; else the default directory; else the
                // absolute working directory, when the default is null or empty.
                if ("".equals(defpath = this.pathField.getText()) && ((defpath = SwingHelper.getDefaultDirectory2()) == null || "".equals(defpath))) {
                    defpath = SwingHelper.normalizePath((new File(".")).getAbsolutePath());
                }

                this.fileChooser.setCurrentDirectory(new File(defpath));
                // Any answer other than Approve leaves the path field unchanged.
                if (this.fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
                    return;
                }

                File selectedFile;
                String path2;
                selectedFile = this.fileChooser.getSelectedFile();
                path2 = selectedFile.getPath();
                this.pathField.setText(path2);
                // Collapses the selection to the start of the new text.
                this.pathField.select(0, 0);
            }

            // Changing the book or chapter only refreshes the preview; the player is not reopened.
            if (e.getSource() == this.bookCombo) {
                this.updatePreview();
            }

            if (e.getSource() == this.chapterCombo) {
                this.updatePreview();
            }

            // playing holds the negation of isStopped. When it is true, the last segment is
            // reopened through playSelection, which sets the play icon; otherwise the icon becomes
            // pause and pause is called.
            if (e.getSource() == this.playButton) {
                boolean playing;
                if (playing = !this.audioPlayer.isStopped()) {
                }

                this.updateCount();
                if (playing) {
                    this.playSelection();
                } else {
                    this.playButton.setIcon(IconLibrary.getPlayerPauseIcon());
                    this.audioPlayer.pause();
                }
            }

            // Marking needs a stopped player with at least one recorded position. verseStart
            // selects the second-to-last recorded position, or the only one when just one exists:
            // 5 positions give index 3, 2 give index 0, 1 gives index 0. The same offset is used
            // into positionTimes, and the end of the segment is the player's elapsedMillis.
            if (e.getSource() == this.addButton && this.audioPlayer.isStopped() && this.audioPlayer.positionIndexes.size() > 0) {
                int verseStart = 2;
                if (this.audioPlayer.positionIndexes.size() <= 2) {
                    verseStart = this.audioPlayer.positionIndexes.size();
                }

                int startIndex = (Integer) this.audioPlayer.positionIndexes.get(this.audioPlayer.positionIndexes.size() - verseStart);
                long startMillis = (Long) this.audioPlayer.positionTimes.get(this.audioPlayer.positionTimes.size() - verseStart);
                this.selections.add(new AudioSegment(startIndex, startMillis, this.audioPlayer.elapsedMillis));
                this.updatePreview();
            }

            // Reset replays the last segment, or a default AudioSegment when there are none.
            if (e.getSource() == this.resetButton && this.audioPlayer.isStopped()) {
                this.playSelection();
            }

            // Remove drops the newest segment if there is one, then replays the one before it.
            if (e.getSource() == this.removeButton && this.audioPlayer.isStopped()) {
                if (this.selections.size() > 0) {
                    this.selections.remove(this.selections.size() - 1);
                }

                this.playSelection();
            }
        } catch (Exception ex) {
            // A failure while showing the error is logged instead, so no exception leaves the
            // listener.
            try {
                this.messages.showException(ex);
            } catch (Exception inner) {
                Exception failure = inner;
                SwingHelper.logException(inner);
            }
        }

    }

    /**
     * Closes the player before reopening it on the current path with the last segment's start
     * index, start time and end time, and -1 as the final argument; with no segments, a default
     * AudioSegment is used. The preview refresh follows so the labels match the segment list.
     */
    private void playSelection() throws BadLocationException {
        this.audioPlayer.close();
        AudioSegment selection = new AudioSegment();
        if (this.selections.size() > 0) {
            selection = (AudioSegment) this.selections.get(this.selections.size() - 1);
        }

        this.audioPlayer.open(this.pathField.getText(), selection.startIndex, selection.startMillis, selection.endMillis, -1L);
        this.playButton.setIcon(IconLibrary.getPlayerPlayIcon());
        this.updatePreview();
    }

    private void updatePreview() throws BadLocationException {
        String selectionStr = "";

        int i;
        for (i = 0; i < this.selections.size(); ++i) {
            // Each segment's string form is followed by ", ", so two segments give "A, B, " with a
            // trailing separator, and no segments give an empty string.
            selectionStr = selectionStr + this.selections.get(i) + ", ";
        }

        this.selectionLabel.setText(selectionStr);
        // The list is copied to the system clipboard on every refresh, including book and chapter
        // changes and the constructor's own call.
        SwingHelper.copyToClipboard(selectionStr);
        i = (Integer) this.bookCombo.getSelectedItem();
        int chapter = (Integer) this.chapterCombo.getSelectedItem();
        // The verse shown is the number of segments, or 1 when there are none; for example, three
        // marks show verse 3 of the chosen chapter.
        int startVerse = 1;
        if (this.selections.size() > 0) {
            startVerse = this.selections.size();
        }

        this.player.showReference(i, chapter, startVerse, null, null);
        this.updateCount();
    }

    private void updateCount() {
        int count = 0;
        // The verse count label shows how many segments exist, and 0 when the stack is empty.
        if (this.selections.size() > 0) {
            count = this.selections.size();
        }

        this.countLabel.setText("" + count);
    }

    public final void stateChanged(ChangeEvent e) {
        this.slider.getValue();
        // Acts only once a drag has ended and while the player is open, then replays the last
        // segment; errors are printed to the stack trace, not shown.
        if (!this.slider.getValueIsAdjusting() && this.audioPlayer.isOpen()) {
            if (this.selections.size() > 0) {
                AudioSegment selection = (AudioSegment) this.selections.get(this.selections.size() - 1);
                long playTo = selection.startIndex;
            }

            try {
                this.playSelection();
            } catch (Exception failure) {
                Exception ex;
                (ex = failure).printStackTrace();
            }

        }
    }
}
