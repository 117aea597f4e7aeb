/*
 * Builds a check box from an ImageHyperlink whose icon shows a checked, unchecked or indeterminate
 * state, each in an enabled and a disabled variant. A mouse-up or the space key cycles the state.
 * setState normalizes any int to the three constants and, unless the control allows indeterminate,
 * turns indeterminate into checked. The icon is recomputed from state and enabled flag on every
 * setState call, which is how setEnabled swaps images.
 */
package com.obdeto.core.ui.components;

import com.obdeto.core.ui.CoreUIPlugin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.ImageHyperlink;

public class TriStateControl implements MouseListener, KeyListener
{
    /* Valid states that this control can hold or be set to */
    public static final int CHECKED = 1;
    public static final int UNCHECKED = 0;
    public static final int INDETERMINATE = -1;
    
    /* Images to be used in display */
    private static final Image IMG_CHECKED = CoreUIPlugin.getDefault().getImage("icons/3s_check.gif");
    /**
     * These images come from CoreUIPlugin.getDefault(), so the plugin instance must exist when
     * this class is first loaded.
     */
    private static final Image IMG_UNCHECKED = CoreUIPlugin.getDefault().getImage("icons/3s_uncheck.gif");
    private static final Image IMG_INDETERMINATE = CoreUIPlugin.getDefault().getImage("icons/3s_indet.gif");
    private static final Image IMG_CHECKED_DISABLED = CoreUIPlugin.getDefault().getImage("icons/3sd_check.gif");
    private static final Image IMG_UNCHECKED_DISABLED = CoreUIPlugin.getDefault().getImage("icons/3sd_uncheck.gif");
    private static final Image IMG_INDETERMINATE_DISABLED = CoreUIPlugin.getDefault().getImage("icons/3sd_indet.gif");
    
    /* Current state of this object */
    private int state = UNCHECKED;
    
    /* Whether this object is a 2-state or a 3-state control */
    private boolean allow3State = false;
    
    /* Control object */
    private ImageHyperlink control = null;
    
    public TriStateControl(Composite parent)
    {
        this(parent, UNCHECKED, false);
    }
    
    public TriStateControl(Composite parent, int state)
    {
        // Indeterminate is allowed exactly when the initial state normalizes to it. For example,
        // state -5 gives a 3-state control starting indeterminate, while state 1 gives a 2-state
        // control starting checked.
        this(parent, state, INDETERMINATE == normalize(state));
    }
    
    public TriStateControl(Composite parent, int state, boolean allowIndeterminate)
    {
        /* Make the image hyperlink object */
        this.control = new ImageHyperlink(parent, SWT.NONE);
        
        /* Setup listeners */
        this.control.addMouseListener(this);
        // allow3State is assigned before setState below. If the order were swapped, a requested
        // indeterminate start state would be turned into checked.
        this.control.addKeyListener(this);
        
        /* Set whether we allow indeterminate state */
        this.allow3State = allowIndeterminate;
        
        /* Set the state */
        this.setState(state);
    }
    
    public void setState(int newState)
    {
        /* Save the state internally */
        this.state = TriStateControl.normalize(newState);
        
        /* If we are not a 3-state control, disallow indeterminate */
        if(!this.allow3State && INDETERMINATE == this.state)
        {
            // For example, setState(-1) on a 2-state control ends CHECKED, not UNCHECKED.
            this.state = CHECKED;
        }
        
        /* Display the image */
        boolean enabled = control.getEnabled();
        switch(this.state)
        {
        case INDETERMINATE:
            if(enabled)
                this.control.setImage(IMG_INDETERMINATE);
            else
                this.control.setImage(IMG_INDETERMINATE_DISABLED);
            break;
            
        case UNCHECKED:
            if(enabled)
                this.control.setImage(IMG_UNCHECKED);
            else
                this.control.setImage(IMG_UNCHECKED_DISABLED);
            break;
            
        case CHECKED:
            if(enabled)
                this.control.setImage(IMG_CHECKED);
            else
                this.control.setImage(IMG_CHECKED_DISABLED);
            break;
        }
        this.control.redraw();
    }

    public void setEnabled(boolean enabled)
    {
        this.control.setEnabled(enabled);
        // Re-applying the same state picks the enabled or disabled image variant to match the new
        // enabled flag.
        this.setState(this.state);
    }
    
    public boolean getEnabled()
    {
        return this.control.getEnabled();
    }
    
    public void setText(String text)
    {
        this.control.setText(text);
        this.control.setUnderlined(false);
    }
    
    public String getText()
    {
        return this.control.getText();
    }
    
    public int getState()
    {
        assert TriStateControl.normalize(this.state) == this.state;
        return this.state;
    }
    
    public boolean allowsIndeterminate()
    {
        return this.allow3State;
    }

    private static int normalize(int state)
    {
        // Values at or below -1 become INDETERMINATE, values at or above 1 become CHECKED, and
        // only 0 stays UNCHECKED. For example, 7 gives CHECKED and -3 gives INDETERMINATE.
        return state <= INDETERMINATE ? INDETERMINATE : (state >= CHECKED ? CHECKED : UNCHECKED);
    }
    
    private void cycleState()
    {
        int nextState = UNCHECKED;
        // The cycle runs unchecked, then indeterminate on 3-state controls only, then checked,
        // then back to unchecked. A 2-state control simply toggles between unchecked and checked.
        switch(this.state)
        {
        case INDETERMINATE:
            nextState = CHECKED;
            break;
        case UNCHECKED:
            nextState = this.allow3State ? INDETERMINATE : CHECKED;
            break;
        case CHECKED:
            nextState = UNCHECKED;
            break;
        }
        this.setState(nextState);
    }
    
    @Override
    public void mouseDoubleClick(MouseEvent e)
    {
        /* Nothing to do */
    }

    @Override
    public void mouseDown(MouseEvent e)
    {
        /* Nothing to do */
    }

    /**
     * Cycles on every mouse-up without checking which button was released.
     */
    @Override
    public void mouseUp(MouseEvent e)
    {
        /* Cycle state on mouse up event */
        this.cycleState();
    }

    @Override
    public void keyPressed(KeyEvent e)
    {
        // Only the space key cycles the state. Setting doit to false stops the event's default
        // handling.
        if(SWT.SPACE == e.keyCode)
        {
            /* Stop further processing of this event */
            e.doit = false;
            
            /* Cycle the state on keypress */
            this.cycleState();
        }
    }

    @Override
    public void keyReleased(KeyEvent e)
    {
        /* Nothing to do */
    }

}
