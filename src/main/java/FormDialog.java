import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

// Form-based dialog panels backed by javax.microedition.lcdui.Form, CommandListener, and TextField input widgets
public final class FormDialog
        extends Thread
        implements GameView, Callback, CommandListener {
    // Distinct panel kinds
    private static final int KIND_WAIT = 0;

    /**
     * Only KIND_WAIT, KIND_ABORTABLE_PRINT and KIND_PERF_MONITOR may be built without a
     * displayable. run() returns at once for KIND_WAIT or a missing displayable.
     */
    private static final int KIND_CHOICE = 1;
    private static final int KIND_CHECKBOX = 2;
    private static final int KIND_INFO_FORM = 3;
    private static final int KIND_ABORTABLE_PRINT = 5;
    private static final int KIND_FILE_DIALOG = 6;
    private static final int KIND_PERF_MONITOR = 7;
    private MIDlet midlet = null;
    /**
     * Guards swapping the display and current together, so two panel threads cannot interleave
     * their save and restore.
     */
    private static final Object lock = new Object();
    /**
     * The panel whose thread currently owns the display. It is static, so every instance shares
     * it.
     */
    private static FormDialog current = null;
    // Stores the dialog type for the current instance
    private int type = KIND_WAIT;
    private Displayable displayable = null;
    private Command[] commands = null;
    private Object data = null;
    private Callback2 callback = null;
    /**
     * Set once by run(). startAndWait spins until it is true, so it must only start panels that
     * have a displayable and a type other than KIND_WAIT.
     */
    private boolean ready = false;
    private boolean finished = false;
    /**
     * Set on the current panel by isPointerOver. The run loop treats it as pressing the cancel
     * command, then clears it.
     */
    private boolean commandPressed = false;
    private Object result = null;
    private static Image overlayImage = null;
    private int width = 0;
    private int height = 0;
    private boolean hasOverlay = false;
    /**
     * Counts KIND_PERF_MONITOR instances constructed but not yet invoked. The spinner is drawn
     * while it is above zero.
     */
    private static int busyCount = 0;
    /**
     * Inclusive bounds as {minX, maxX, minY, maxY}, consulted by contains() only while modalState
     * is 0 or more.
     */
    private static final int[] touchBounds = {0, 0, 0, 0};
    /**
     * -1 means no touch area is registered. Invoking a KIND_ABORTABLE_PRINT panel puts it back to
     * -1.
     */
    private static int modalState = -1;
    private int spinnerAngle = 0;

    /**
     * This instance is a KIND_WAIT factory: it creates and starts panels but never shows anything
     * itself.
     */
    public FormDialog(MIDlet midlet) {
        this(midlet, KIND_WAIT, null, null, null, null);
    }

    // Display a list of options for the user to pick from
    public final Callback createPanel
            (RuleSet title,
             RuleSet ruleSet,
             ResourceRecord records[],
             int defaultIndex,
             Callback2 callback) {
        int i = 0;
        // Create the dialog title string
        String t = (title == null) ? null : title.name;
        // Create the dialog text
        String m = (ruleSet == null) ? null : ruleSet.name;
        // Create the object into which to put the array of menu items
        Form form = new Form(t);
        // Add the text message to the dialog if it exists
        if (m != null)
            form.append(new StringItem(null, m));
        // Allocate space for holding the command objects
        Command[] list = null;
        // If there are items to add
        if (records != null && records.length > 0) {
            // Allocate a command object for every item
            list = new Command[records.length];
            // Add every menu item to the list of commands
            for (i = 0; i < records.length; i++) {
                // Priority i + 1 encodes the item index, which commandAction recovers by
                // subtracting 1. The default item gets the CANCEL type so the run loop's cancel
                // path selects it. With three records and defaultIndex 1, priorities are 1, 2 and
                // 3, and a cancel press yields 1.
                list[i] = new Command
                        (records[i].name
                                , (i == defaultIndex)
                                ? Command.CANCEL
                                : Command.OK
                                , (i + 1));
                form.addCommand(list[i]);
            }
        }
        // Start up the screen emulation thread
        FormDialog d;
        (d =
                new FormDialog
                        (midlet, KIND_CHOICE, form, list, null, callback))
                .startAndWait();
        // Returns once the panel thread has started, not after a choice. The result reaches the
        // caller through callback.handle.
        return d;
    }

    // Shortcut for a one-button alert
    private Callback showDefaultAlert
            (RuleSet title,
             RuleSet ruleSet,
             ResourceRecord records[],
             Callback2 callback) {
        // Exactly one record makes that record the default command. Any other count leaves no
        // default.
        return createPanel
                (title
                        , ruleSet
                        , records
                        , (records != null && records.length == 1) ? 0 : -1
                        , null);
    }

    // Open a dialog to display a list of options to allow the user to select one of them
    public final Callback createBorderedPanel
            (RuleSet title,
             RuleSet ruleSet,
             ResourceRecord options[],
             boolean selection,
             ResourceRecord ok,
             ResourceRecord cancel,
             Callback2 callback) {
        // When only one of ok and cancel is given, the command array has one slot and that command
        // fills index 0.
        int i = 0;
        // Create the dialog title string
        String t = (title == null) ? null : title.name;
        // Create the dialog text
        String m = (ruleSet == null) ? null : ruleSet.name;
        // Create the object into which to put the array of menu items
        Form form = new Form(t);
        // Add the text message to the dialog if it exists
        if (m != null)
            form.append(new StringItem(null, m));
        // Have a collection of options to pick from
        ChoiceGroup list = null;
        // If there are items to add
        if (options != null && options.length > 0) {
            // Allocate a choice object to add every item to
            form.append(list = new ChoiceGroup
                    (null, ChoiceGroup.EXCLUSIVE));
            // Add every menu item to the list of choices
            for (i = 0; i < options.length; i++)
                list.append(options[i].name, null);
            // Preselecting the first option keeps getSelectedIndex at 0 or above for this
            // exclusive group.
            list.setSelectedIndex(0, true);
        }
        // Determine how many commands to save
        int count = 0;
        // If there is an OK button
        if (ok != null) count++;
        // If there is a cancel button
        if (cancel != null) count++;
        // Allocate space for holding the command objects
        Command[] commands = null;
        // If there is at least one button displayable
        if (count > 0) {
            // Save space for the buttons
            commands = new Command[count];
        }
        // If there are buttons to add
        if (commands != null) {
            // If it exists
            if (ok != null) {
                // Add the OK button to the commands
                commands[0] = new Command
                        (ok.name, Command.OK, 1);
            }
            // If it exists
            if (cancel != null) {
                // Add the cancel button to the command
                commands[commands.length - 1] = new Command
                        (cancel.name, Command.CANCEL, 2);
            }
            // Add the commands to the dialog
            for (i = 0; i < commands.length; i++)
                form.addCommand(commands[i]);
        }
        // Start up the screen emulation thread
        FormDialog out;
        (out =
                new FormDialog
                        (midlet, KIND_CHECKBOX, form, commands, list, callback))
                .startAndWait();
        // Pass the user's choice back to the caller
        return out;
    }

    // A table-based edit screen for users to refine the attributes of an object
    public final Callback createListPanel
            (RuleSet title,
             RuleSet ruleSet,
             Notice attributes[],
             ResourceRecord ok,
             ResourceRecord cancel,
             Callback2 callback) {
        // Each Notice becomes one TextField: title as label, body as initial text, opacity as
        // maximum size. The field is editable only when hidden is true, and disabled turns on
        // password masking.
        int i = 0;
        // Create the dialog title string
        String t = (title == null) ? null : title.name;
        // Create the object into which to put the array of text fields
        Form form = new Form(t);
        // If there are items to add
        if (attributes != null && attributes.length > 0) {
            // Add a text field for every attribute
            for (i = 0; i < attributes.length; i++) {
                // Allocate a basic text field for the attribute
                TextField field = new TextField
                        (attributes[i].title
                                , attributes[i].body
                                , attributes[i].opacity
                                , TextField.SENSITIVE
                                | TextField.NON_PREDICTIVE
                                | ((attributes[i].hidden)
                                ? 0
                                : TextField.UNEDITABLE)
                                | ((attributes[i].disabled)
                                ? TextField.PASSWORD
                                : 0));
                // Set the display type of this field
                field.setLayout(Item.LAYOUT_EXPAND | Item.LAYOUT_LEFT);
                // Add the field to the form
                form.append(field);
            }
        }
        // Determine how many commands to save
        int count = 0;
        // If there is an OK button
        if (ok != null) count++;
        // If there is a cancel button
        if (cancel != null) count++;
        // Allocate space for holding the command objects
        Command[] commands = null;
        // If there is at least one button displayable
        if (count > 0) {
            // Save space for the buttons
            commands = new Command[count];
        }
        // If there are buttons to add
        if (commands != null) {
            // If it exists
            if (ok != null) {
                // Add the OK button to the commands
                commands[0] = new Command
                        (ok.name, Command.OK, 1);
            }
            // If it exists
            if (cancel != null) {
                // Add the cancel button to the command
                commands[commands.length - 1] = new Command
                        (cancel.name, Command.CANCEL, 2);
            }
            // Add the commands to the dialog
            for (i = 0; i < commands.length; i++)
                form.addCommand(commands[i]);
        }
        // Start up the screen emulation thread
        FormDialog out;
        (out =
                new FormDialog
                        (midlet, KIND_INFO_FORM, form, commands, attributes, callback))
                .startAndWait();
        // Pass the user's choice back to the caller
        return out;
    }

    // Create a busy-spinner panel without starting it
    public final Callback createPanelFor
            (Callback2 callback) {
        // Not started. The constructor has already raised busyCount, so the spinner shows until
        // invoke() is called on the returned panel, which also calls its callback with null.
        Callback c = new FormDialog
                (midlet, KIND_PERF_MONITOR, null, null, null, callback);
        return c;
    }

    // Define the size of the panel, invoked directly by the caller
    public final void setPosition(int x, int y) {
        // Despite the parameter names, these are the panel width and height, used to tile the
        // overlay and centre the spinner.
        width = x;
        height = y;
    }

    // Draw this dialog over the various elements in the screen
    public final void paint(Graphics g) {
        if (g == null) return;
        if (hasOverlay) {
            // Store the overlay pattern in a cached image to avoid overhead for repeatedly drawing it
            try {
                if (overlayImage == null) {
                    int[] a = new int[10 * 10];
                    for (int i = 0; i < a.length; i++) a[i] =
                            0x70000000;
                    // Built once and shared by all instances: 10 by 10 pixels of black at alpha
                    // 0x70, tiled until it passes width + 1 and height + 1.
                    overlayImage = Image.createRGBImage(a, 10, 10, true);
                }

                // Overlay a semi-transparent pattern over each region that this panel has to cover
                for (int y = 0;
                     y <= height + 1;
                     y += overlayImage.getHeight())
                    for (int x = 0;
                         x <= width + 1;
                         x += overlayImage.getWidth())
                        g
                                .drawImage
                                        (overlayImage, x, y, Graphics.TOP | Graphics.LEFT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Draw a spinning wheel to represent busy times
        if (busyCount > 0) {
            // size is one twentieth of the smaller side, so 240 by 320 gives a 24 by 24 arc box
            // whose top-left corner sits at the centre. Two 42-degree wedges 180 degrees apart
            // advance 18 degrees per paint, one turn every 20 paints. Negating the angle makes
            // them turn clockwise.
            try {
                // Track the size of the wheel to draw
                int size = Math.min(width, height) / 20;
                // Calculate the position of the wheel on the screen
                int x = width / 2, y = height / 2;
                // Make the wheel show up in white
                g.setColor(0xFFFFFF);
                // Reset the clipping area
                g.setClip(0, 0, width, height);
                // Draw the top half of the wheel
                g.fillArc
                        (x, y, size << 1, size << 1, -spinnerAngle, 42);
                // Draw the bottom half of the wheel
                g.fillArc
                        (x, y, size << 1, size << 1, -spinnerAngle + 180, 42);
                // Keep track of how much the wheel has spun
                spinnerAngle += 18;
                // Avoid having the angle get too big
                if (spinnerAngle >= 360) spinnerAngle %= 360;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final boolean contains(int x, int y) {
        // While a touch area is registered, only points inside it are captured. Otherwise every
        // point is captured while isDirty holds, except under a KIND_ABORTABLE_PRINT panel. If
        // only the overlay is active, current is null and the catch makes the answer false.
        try {
            // Only the registered touch area is captured while it is set
            if (modalState >= 0) {
                if (x >= touchBounds[0] && x <= touchBounds[1]
                        && y >= touchBounds[2] && y <= touchBounds[3])
                    return true;
            }
            // Capture all events while a panel is shown
            else if (isDirty() && current.type != KIND_ABORTABLE_PRINT)
                return true;
            // Not in the designed area, attempt to pass through the signal
            return false;
        } catch (Exception e) {
        }
        return false;
    }

    // Indicate whether a user attempted to use a component on this panel
    public final boolean isPointerOver(int x, int y) {
        // Flag a pending cancel on the current panel for the event (1, 7)
        if (type == KIND_WAIT
                && current != null && x == 1 && y == 7) {
            // Only the exact pair (1, 7) sent to a KIND_WAIT instance counts. It marks the current
            // panel, whose run loop then acts as if cancel was pressed.
            try {
                current.commandPressed = true;
                return true;
            } catch (Exception e) {
            }
        }
        // Not in the designed area, attempt to pass through the signal
        return false;
    }

    // Figure out if any panel, touch area or overlay is active
    public final boolean isDirty() {
        // Mixes static state (current, modalState) with this instance's overlay flag.
        if (current != null || modalState >= 0 || hasOverlay)
            return true;
        else
            return false;
    }

    // Toggle the dimming overlay
    public final void setVisible(boolean visible) {
        hasOverlay = visible;
    }

    // Figure out if the overlay is active
    public final boolean isActive() {
        return hasOverlay;
    }

    // Simulate a button event
    public final void invoke() {
        // If this is a dialog, signal its thread to finish
        if (type != KIND_WAIT) {
            // Signal that it is time to quit
            finished = true;
        }
        // If this is a dialog where the caller wants to allow
        // the user to abort printing
        if (type == KIND_ABORTABLE_PRINT) {
            // Reset the bounds for that button
            modalState = -1;
        }
        // If this is a dialog where the caller wants to show a busy cursor
        else if (type == KIND_PERF_MONITOR) {
            // Note that the spinner has terminated
            busyCount--;
            // If there is a callback checkpoint to notify
            if (callback != null) callback.handle(null);
        }
    }

    // Process a user's choice
    public final void commandAction(Command c, Displayable d) {
        int i = 0;

        try {
            // Handle callbacks for different types of buttons
            switch (type) {
                case KIND_CHOICE:
                    // Pick the corresponding numeric result
                    result = new Integer((c.getPriority() - 1));
                    invoke();
                    break;
                case KIND_CHECKBOX:
                    // Check to see what kind of button press was handled
                    if (c.getCommandType() != Command.CANCEL) {
                        ChoiceGroup cgroup = (ChoiceGroup) data;
                        // Check to see if any of the options
                        // were selected
                        if (cgroup != null) {
                            // A cancel command leaves result null. The flags fallback covers a
                            // group that reports no single selection.
                            int index = cgroup.getSelectedIndex();
                            if (index >= 0)
                                // If so, pick the corresponding numeric result
                                result = new Integer(index);
                            else {
                                boolean flags[] =
                                        new boolean[cgroup.size()];
                                cgroup.getSelectedFlags(flags);
                                result = flags;
                            }
                        }
                    }
                    invoke();
                    break;
                case KIND_INFO_FORM:
                    // Check to see what kind of button press was handled
                    if (c.getCommandType() != Command.CANCEL) {
                        Notice[] attributes = (Notice[]) data;
                        Form form = (Form) displayable;
                        if (attributes != null
                                && attributes.length > 0
                                && form != null) {
                            // j walks the form items and i the attributes. Only TextFields consume
                            // an attribute, in the order they were appended.
                            int j, items = form.size(), attributeCount = attributes.length;
                            // Check the attributes to see if they have correct values
                            for (j = 0, i = 0;
                                 j < items && i < attributeCount;
                                 j++) {
                                Item item = form.get(j);
                                // If the current component is a text field
                                if (item instanceof TextField) {
                                    String val = ((TextField) item).getString();
                                    Notice attr = attributes[i++];
                                    // Validate a character list if it is specified
                                    if (attr.tooltip != null) {
                                        // tooltip lists the allowed characters. The first
                                        // character not in it shows an alert and returns without
                                        // invoke(), so the panel stays open for correction. An
                                        // empty value passes.
                                        for (int k = 0; k < val.length(); k++)
                                            if (attr.tooltip.indexOf
                                                    (new StringBuffer()
                                                            .append("")
                                                            .append(val.charAt(k))
                                                            .toString()) < 0) {
                                                String errMsg =
                                                        new StringBuffer()
                                                                .append(ResourceBundle
                                                                        .get(ResourceBundle.KEY_INPUT_ERROR))
                                                                .append(": ")
                                                                .append(
                                                                        (attr.title == null)
                                                                                ? ""
                                                                                : attr.title)
                                                                .toString();
                                                RuleSet t2 =
                                                        new RuleSet
                                                                (ResourceBundle
                                                                        .get(ResourceBundle.KEY_INPUT_ERROR));
                                                RuleSet l =
                                                        new RuleSet(errMsg);
                                                // Report on the error
                                                showDefaultAlert
                                                        (t2
                                                                , l
                                                                , new ResourceRecord[]{
                                                                        new ResourceRecord
                                                                                (ResourceBundle.get
                                                                                        (ResourceBundle.KEY_DISMISS)
                                                                                        , null, null, null)}
                                                                , null);
                                                return;
                                            }
                                    }
                                    // Verify the contents of the current field
                                    String errMsg;
                                    // transform returning null means the value is valid. A
                                    // non-null result rejects it, and an empty string rejects
                                    // without showing an alert.
                                    if (attr.category != null
                                            && (errMsg = attr.category.transform(val)) != null) {
                                        // If there was an error reported
                                        if (errMsg.length() > 0) {
                                            errMsg =
                                                    new StringBuffer()
                                                            .append(ResourceBundle
                                                                    .get(ResourceBundle.KEY_INPUT_ERROR))
                                                            .append(": ")
                                                            .append
                                                                    ((attr.title == null)
                                                                            ? ""
                                                                            : attr.title)
                                                            .append(" (")
                                                            .append(errMsg)
                                                            .append(")")
                                                            .toString();
                                            RuleSet t2 =
                                                    new RuleSet
                                                            (ResourceBundle
                                                                    .get(ResourceBundle.KEY_INPUT_ERROR));
                                            RuleSet l =
                                                    new RuleSet(errMsg);
                                            // Report on the error
                                            showDefaultAlert
                                                    (t2
                                                            , l
                                                            , new ResourceRecord[]{
                                                                    new ResourceRecord
                                                                            (ResourceBundle.get
                                                                                    (ResourceBundle.KEY_DISMISS)
                                                                                    , null, null, null)}
                                                            , null);
                                        }
                                        return;
                                    }
                                }
                            }
                            // Now that we know that all the fields were correct
                            for (j = 0, i = 0;
                                 j < items && i < attributeCount;
                                 j++) {
                                // Bodies are written only after every field has passed, so a
                                // rejected submit leaves the attributes unchanged.
                                Item item = form.get(j);
                                // If the current component is a text field
                                if (item instanceof TextField)
                                    attributes[i++].body = ((TextField) item).getString();
                            }
                            result = attributes;
                        }
                    }
                    invoke();
                    break;
                case KIND_FILE_DIALOG:
                    // The stored data is handed back as the result unchanged.
                    result = data;
                    invoke();
                    break;
            }
        }
        // In case a null pointer exception gets thrown
        catch (Exception e) {
            // An exception thrown before invoke() leaves the panel open.
            e.printStackTrace();
            // Ignore errors and allow the user to continue
        }
    }

    // Show the panel and wait until it is closed
    public final void run() {
        // Get out immediately on unknown dialog types
        if (ready || type == KIND_WAIT || displayable == null) return;
        // A second run does nothing. ready is set before the display switch, so startAndWait can
        // return before this panel is on screen.
        ready = true;
        // Create a local reference to the :Display: object
        Display display = Display.getDisplay(midlet);
        // Keep around the displayable object that was being used
        // before to allow users to go back instantly
        Displayable display2 = null;
        FormDialog d2 = null;
        // If conflicting dialogs are displayed at the same time
        synchronized (lock) {
            // The previous screen and panel are saved so that closing restores them. After the
            // callback, this thread waits until later panels have closed and current is this
            // again, giving nested panels a stack order.
            display2 = display.getCurrent();
            d2 = current;
            // Switch control over to this panel
            display.setCurrent(displayable);
            // Advertise that this panel is the current one in use
            current = this;
            // Allow the display to catch the change event
            Thread.yield();
        }
        // Let this object continuously poll the screen to look for changes
        while (true) {
            // If it is time to terminate
            if (finished) {
                // Break out of the loop
                break;
            }
            // There is no need to keep doing anything if no event was posted
            if (commandPressed) {
                // Every CANCEL command found is invoked. For KIND_CHOICE the result is its array
                // index, which equals its priority minus 1. Other kinds return null.
                FormDialog f = this;
                // Handle callbacks for different types of buttons
                switch (f.type) {
                    case KIND_CHOICE:
                    case KIND_CHECKBOX:
                    case KIND_INFO_FORM:
                    case KIND_FILE_DIALOG:
                        // If the commands were properly parsed
                        if (f.commands != null) {
                            // Look for the cancel buttons
                            for (int i = 0; i < f.commands.length; i++)
                                // If this is a cancel button
                                if (f.commands[i] != null &&
                                        f.commands[i].getCommandType() == Command.CANCEL) {
                                    // If this is a single-selection dialog
                                    if (f.type == KIND_CHOICE)
                                        // Return the index of the control clicked as a result
                                        f.result = new Integer(i);
                                    // Otherwise
                                    else
                                        // Return no result
                                        f.result = null;
                                    // Send the event to make the current dialog close
                                    f.invoke();
                                }
                        }
                }
                // Wait for another event to hit
                commandPressed = false;
            }
            // Don't heat up the CPU while waiting
            AppUtilities.sleep(20);
        }
        // If a callback checkpoint is set
        if (callback != null) callback.handle(result);
        // Don't exit this one if not the current panel
        while (current != this)
            AppUtilities.sleep(15);
        // Keep from interfering with other dialog boxes
        synchronized (lock) {
            // Change over the display to the window that it was displaying
            display.setCurrent(display2);
            // Take back control of the display
            current = d2;
        }
    }

    // Handle creation of this object without using threading
    private FormDialog
    (MIDlet midlet,
     int type,
     Displayable d,
     Command[] c,
     Object obj,
     Callback2 callback) {
        // Fields are set only with a midlet and either a displayable or a kind that needs none.
        // Otherwise the panel stays KIND_WAIT and run() ignores it. busyCount is raised from the
        // type argument regardless of this check.
        if (midlet != null && (type == KIND_WAIT
                || type == KIND_ABORTABLE_PRINT
                || type == KIND_PERF_MONITOR
                || d != null)) {
            this.midlet = midlet;
            this.type = type;
            displayable = d;
            // If there was a displayable object
            if (d != null)
                d.setCommandListener(this);
            commands = c;
            data = obj;
            this.callback = callback;
        }
        // Track how many spinners are currently active
        if (type == KIND_PERF_MONITOR) busyCount++;
    }

    // Create a thread to run this bit of code
    private void startAndWait() {
        // Start up the screen emulation thread
        FormDialog.this.start();
        // Allow the screen emulator a chance to start
        Thread.yield();
        // Wait until the screen is valid
        while (!ready)
            AppUtilities.sleep(5);
    }
}
