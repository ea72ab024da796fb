package unnamed;

import app.ui.ObjectStack;

/**
 * Browser-style history: the current item plus back and forward stacks, each with its top at the
 * last element.
 */
public final class NavHistory {
    public ObjectStack backStack = new ObjectStack();
    public ObjectStack forwardStack = new ObjectStack();
    public Object current;

    public final void setCurrent(Object v) {
        /*  Test it:
         1.Add a verse:   _a
         2.Add another:   a->_b
         3.Go back:       a_*
         4.Add another:   a|b+_c
        */
        if (current != null) {
            // A null current is never pushed, so the first item leaves the back stack empty.
            backStack.add(current);
            // Adding an item after going back discards the forward items, as in step 4 above.
            if (!isForwardStackEmpty())
                forwardStack = new ObjectStack();  //clear the preserved next items.
        }
        current = v;
    }

    /**
     @see #goForward  */
    public final Object goBack() {
        Object tempCurItem = current;
        Object prevItem = null;

        //Pop the last back item; the current item is saved to the forward stack.
        if (!isBackStackEmpty()) {
            // With an empty back stack nothing moves and current becomes null.
            prevItem = backStack.get(backStack.size() - 1);
            backStack.remove(backStack.size() - 1);
            forwardStack.add(tempCurItem);
        }

        current = prevItem;
        return current;
    }

    /**
     @see #goBack
     */
    public final Object goForward() {
        Object tempCurItem = current;
        Object prevItem = null;

        //Pop the last forward item; the current item is saved to the back stack.
        if (!isForwardStackEmpty()) {
            // With an empty forward stack nothing moves and current becomes null.
            prevItem = forwardStack.get(forwardStack.size() - 1);
            forwardStack.remove(forwardStack.size() - 1);
            backStack.add(tempCurItem);
        }

        current = prevItem;
        return current;
    }

    public final boolean isBackStackEmpty() {
        if (backStack.size() == 0)
            return true;
        else
            //assume that prevV.size() < 0 is impossible.
            return false;
    }
    public final boolean isForwardStackEmpty() {
        if (forwardStack.size() == 0)
            return true;
        else
            //assume that nextV.size() < 0 is impossible.
            return false;
    }

    public final String toString() {
        return "tempCurItem:" + current + "   ///////   prevV:" + backStack +
            "    **********   nextV:" + forwardStack;
    }
}
