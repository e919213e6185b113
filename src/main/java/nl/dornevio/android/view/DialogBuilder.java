package nl.dornevio.android.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

import junit.framework.Assert;

/**
 * A class for defining a dialog in a declarative fashion.
 */
public abstract class DialogBuilder implements DialogInterface.OnClickListener {
    
    /** The first id used to generate unique dialog ids. */
    public static final int DIALOGBUILDER_FIRST_ID = 10000;
    
    /** Map dialog id to DialogBuilder. */
    private static Map<String, DialogBuilder> buildersByDialogId = new HashMap<String, DialogBuilder>(8);
    
    /** Map generated id to DialogBuilder. */
	private static SparseArray<DialogBuilder> buildersByGeneratedId = new SparseArray<DialogBuilder>(8);
	
	/** Used to generate a unique id for a dialog builder. */
	private static int lastGeneratedId = DIALOGBUILDER_FIRST_ID;
    
    /** Unique global id for builder. */
    private String dialogId = null;
    
    /**
     * Generated id for builder.
     * 
     * Note that ids are not generated when the builder is first instantiated.
     * The id is generated once the builder is being registered.
     */
    private int generatedId = -1;

    /** The activity that requested this dialog. */
    private Activity owningActivity;
    

    /**
     * Registration is separate: until register() is called, generatedId stays -1 and no lookup
     * finds this builder.
     */
    public DialogBuilder(String pDialogId, Activity pOwningActivity) {
        dialogId = pDialogId;
        owningActivity = pOwningActivity;
    }

    /** Overrides Object.toString(). */
    @Override
    public String toString() {
        return String.format("DialogBuilder[dialogId=%s;generatedId=%d]", this.dialogId, this.generatedId);
    }
    
    /** Returns the unique global dialog id. */
    public String getDialogId() {
        return this.dialogId;
    }

    /** Returns the generated (unique) id. */
    public int getGeneratedId() {
        return this.generatedId;
    }

    /** Generates a unique id for this builder. */
    private void generateNewId() {
    	// The counter is static and pre-incremented, so the first id handed out is 10001. Ids are
    	// never reused while the process runs.
    	this.generatedId = ++lastGeneratedId;
    }

    /** Returns the owning activity. */
	public Activity getOwningActivity() {
		return owningActivity;
	}
	
	/** Sets the owning activity. */
    public void setOwningActivity(Activity owningActivity) {
		this.owningActivity = owningActivity;
	}
    
    /** Get the registered builder for a dialog id. */
    public static DialogBuilder getByDialogId(String pDialogId) {
        return buildersByDialogId.get(pDialogId);
    }
    
    /** Get the registered builder for a generated id. */
    public static DialogBuilder getByGeneratedId(int generatedId) {
        return buildersByGeneratedId.get(generatedId);
    }
    
    /** Registers a dialogBuilder definition. */
    public static void register(DialogBuilder newBuilder) {
        // A later builder with the same dialog id replaces this map entry. Each registration still
        // gets a fresh generated id, and earlier generated ids keep pointing at their builders.
        buildersByDialogId.put(newBuilder.getDialogId(), newBuilder);
        // The id must be generated before the next put; otherwise the builder would be stored
        // under -1.
        newBuilder.generateNewId();
        buildersByGeneratedId.put(newBuilder.getGeneratedId(), newBuilder);
    }
    
    /** Creates the dialog for a generated id. */
    public static Dialog create(int generatedId, Bundle args) {
        // Determine correct dialog builder to use.
        DialogBuilder builder = DialogBuilder.getByGeneratedId(generatedId);
        // Throws an AssertionFailedError when the id was not produced by register().
        Assert.assertNotNull(builder);
        
        // Create instance of dialog.
        return builder.create(args);
    }

    /** Prepares the dialog for a generated id. */
    public static void prepare(int generatedId, Dialog dialog, Bundle args) {
        // Determine correct dialog builder to use.
        DialogBuilder builder = DialogBuilder.getByGeneratedId(generatedId);
        Assert.assertNotNull(builder);
        
        // Prepare the dialog.
        builder.prepare(dialog, args);
    }

    /**
     * Removes the dialog builder.
     */
    public static void remove(String dialogId) {
        // Only the dialog-id entry is dropped; getByGeneratedId still returns the builder
        // afterwards.
        DialogBuilder.buildersByDialogId.remove(dialogId);
    }
    

    /** Prepares instance of dialog. */
    abstract protected void prepare(Dialog dialog, Bundle args);

    /** Creates an instance of the dialog. */
    abstract protected Dialog create(Bundle args);

	/** Click listener for all dialogs. (@link OnClickListener) */
	@Override
    public void onClick(DialogInterface pDialog, int pWhich) {
        // Only the three button constants are handled; any other value, such as a list item index,
        // is ignored. The casts assume every dialog passed in is a Dialog.
        switch(pWhich) {
        case DialogInterface.BUTTON_POSITIVE:
            onPositiveClick((Dialog)pDialog);
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            onNegativeClick((Dialog)pDialog);
            break;
        case DialogInterface.BUTTON_NEUTRAL:
            onNeutralClick((Dialog)pDialog);
            break;
        default:
            break;
        }
    }

    /** Callback when positive button was pressed. */
    protected void onPositiveClick(Dialog pDialog) {
    }

    /** Callback when negative button was pressed. */
    protected void onNegativeClick(Dialog pDialog) {
    }

    /** Callback when neutral button was pressed. */
    protected void onNeutralClick(Dialog pDialog) {
    }
}
