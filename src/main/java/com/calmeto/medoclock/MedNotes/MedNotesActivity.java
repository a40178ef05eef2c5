/*
 * Lists the stored notes as stacked rows and lets the user expand, edit or delete each one.
 * onResume queries every NotesModel through the helper's DAO, and inflateNote builds one row per
 * note, tagging the row's views with the note's position in that list so the tap, edit and delete
 * listeners can find the note again. Adding and editing are handed to MedNotesAddNavigation by
 * intent, while deleting happens here after a confirmation dialog. A change is shown by calling
 * onPause, which empties the notes area, and then onResume, which rebuilds it from a fresh query,
 * so these two are always called as a pair.
 */
package com.calmeto.medoclock.MedNotes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.calmeto.medoclock.MyMedClock.MyMedClockActivity;
import com.calmeto.medoclock.Utilities.singletonAnalyticsLogger;
import com.calmeto.medoclock.light.R;

import java.util.List;

/*
 * This class inflates notes and allows the user to:
 *   Add
        Edit
        Delete
 */
public class MedNotesActivity extends MyMedClockActivity {
    
    /**
     * Prefix for the view name and every analytics event sent from this screen.
     */
    public String kViewControllerID = "Section_Med Notes";

    //values used to handle touches on notes
    public static int tagTapped;
    /**
     * Collapse state for the tapped row, flipped on every tap so a second tap on the same row
     * undoes the first.
     */
    public static boolean oneLine = true;
    
    /**
     * ARGB colours used for alternating row backgrounds.
     */
    public static final int GRAY = 0xffeee9e9;
    public static final int BLUE = 0xffdaebf8;
    
    /**
     * Assigned only inside inflateNote, so it stays null until the first note has been inflated.
     */
    LinearLayout notesArea;
    
    /**
     * Row tags are indices into this list, so it has to be the same list the rows were built from;
     * it is replaced on every onResume.
     */
    List<NotesModel> list;
    
    RuntimeExceptionDao<NotesModel, String> notesDao;
    
    static AlertDialog alertDialog;
    
    
    @Override
    public void onResume() {
        
        singletonAnalyticsLogger.getInstance(). 
            cAnalytics_TrackViewToAll( kViewControllerID );
        
        setUpTabs();
        
        /*
         * Access Database, get list of models and inflate
         */ 
        notesDao = getHelper().getNotesDao();
        
        // The list order from this query decides both the row order and each row's tag.
        list = notesDao.queryForAll();
        
        // notesArea is still null on the first resume, before any row exists, and the exception is
        // swallowed.
        try
        {
            notesArea.setVisibility( View.VISIBLE );
        }
        catch ( NullPointerException nullPointer )
        {
            
        }
        
        int row = 0;
        
        for ( NotesModel note : list )
        {
            Log.v( "notes: ", note.getNote() ); 
            
            // Even rows are blue and odd rows are gray: row 0 gives 1 % 2 = 1 and is BLUE, and row
            // 1 gives 2 % 2 = 0 and is GRAY.
            if ( ( row + 1 ) % 2 != 0 )
                inflateNote( note.getNote(), BLUE, row );
            else
                inflateNote( note.getNote(), GRAY, row );
                
            row++;
        }
        
        super.onResume();
    }
    /*
     * This method inflates the notes list item
     * 
     * @param - the string of the note
     * @param - color code
     * @param - tag number
     */
    private void inflateNote( String note, int color, int tagNum )
    {
        // Both views are inflated without a parent and are attached to notesArea at the end of
        // this method.
        LayoutInflater inflater = ( LayoutInflater ) getSystemService(
                Context.LAYOUT_INFLATER_SERVICE );
        
        //inflate
        View myView = inflater.inflate( R.layout.notes_item, null );
        
        //white space
        View myWhiteSpace = inflater.inflate( R.layout.white_space, null );
        
        //set color
        RelativeLayout bg = ( RelativeLayout ) 
            myView.findViewById( R.id.relativeLayoutNotesInflatable );
        bg.setBackgroundColor( color );
        
        //set text and ID , tag
        TextView noteTextView = (TextView) myView.findViewById( R.id.notesTextView );
        noteTextView.setTag( tagNum );
        
        /*
         * The last tapped note is shown either on one line or expanded
         */
        if ( tagNum == tagTapped )
        {
            if (oneLine )
                noteTextView.setMaxLines( 1 );
            else
            {
                //get rid of ellipses
                noteTextView.setMaxLines( 10 );
                // Clearing the ellipsize setting lets the expanded text show in full, up to 10
                // lines, with no trailing dots.
                noteTextView.setEllipsize( null );
            }
        }
        
        /*
         * Tapping on note field expands or contracts note
         */
        noteTextView.setOnClickListener( new Button.OnClickListener() 
        {
            @Override
            public void onClick(View textViewTapped) 
            {                
                // The flag is shared by all rows. If row 2 is expanded (oneLine false) and row 3
                // is tapped next, the flag flips back to true and row 3 shows collapsed.
                oneLine = !oneLine;
                tagTapped = (Integer)textViewTapped.getTag();
                
                // Rebuilds every row so the new tagTapped and oneLine values take effect.
                onPause();
                onResume();
            }

        } );
        
        noteTextView.setText( note );
        
        //set delete button
        Button deleteButtonImage = (Button)myView.findViewById( R.id.deleteButton );
        deleteButtonImage.setTag( tagNum ); 
        
        deleteButtonImage.setOnClickListener( new Button.OnClickListener() {
            
            @Override
            public void onClick(View deleteView) 
            {
                // The tag is the note's index in list, which the dialog uses to find the note to
                // delete.
                showAlertChoose((Integer)deleteView.getTag());            
            }
            
        });
        
        //set edit icon
        ImageView editButtonImage = 
                (ImageView) myView.findViewById( R.id.editNoteImage );
        editButtonImage.setTag( tagNum );
        
        editButtonImage.setOnClickListener( new View.OnClickListener() 
        {     
            
            @Override
            public void onClick( View editView ) 
            {
                singletonAnalyticsLogger.getInstance(). 
                    cAnalytics_TrackEventsToAll( "Actions", kViewControllerID +
                        "_Edit Note", null, 0 );
                
                //load model and pass fields to edit activity
                NotesModel noteToEdit = 
                        list.get( (Integer)editView.getTag());
                
                Intent i = new Intent( MedNotesActivity.this,
                        MedNotesAddNavigation.class );
                
                i.putExtra( "noteText", noteToEdit.getNote() );
                i.putExtra( "isEdit", "YES" );
                // The index is passed on so the edit screen can locate the same note in its own
                // queryForAll result.
                i.putExtra( "noteIndex", ((Integer)editView.getTag()).intValue());
                
                startActivity( i );
                
            }
        });
        
        
        //get area and inflate
        notesArea = ( LinearLayout ) this.findViewById(
                R.id.linearInflatableArea );
        
        // Each note is preceded by a spacer view.
        notesArea.addView( myWhiteSpace );
        notesArea.addView( myView );
    }
    
    /**
     * Shows a Yes/No dialog asking to delete the note at index tag, and deletes it from the
     * database only on Yes.
     */
    public void showAlertChoose( final int tag )
    {
        alertDialog = new AlertDialog.Builder( this ).create();
        alertDialog.setTitle( getString( R.string.MedOClock ) );
        alertDialog.setMessage( getString( R.string.delete_note ) );
        
        alertDialog.setButton( AlertDialog.BUTTON_POSITIVE ,
            getString( R.string.YES ), new DialogInterface.OnClickListener() 
            {
                
            public void onClick( DialogInterface dialog, int which ) 
            {
                singletonAnalyticsLogger.getInstance(). 
                    cAnalytics_TrackEventsToAll( "Actions", kViewControllerID +
                        "_Delete Note", null, 0 );
                
                NotesModel noteToDelete = list.get( tag );
                
                    // OrmLite deletes the row that matches the model's generated id.
                    notesDao.delete( noteToDelete );
                    
                notesDao.refresh( noteToDelete );
                
                // Rebuild from a fresh query so the deleted note disappears and the remaining rows
                // are re-tagged from 0.
                onPause();
                onResume();
            }
            
        } );
        
        alertDialog.setButton( AlertDialog.BUTTON_NEGATIVE, 
                getString( R.string.no ), new DialogInterface.OnClickListener() {
                    
            public void onClick(DialogInterface dialog, int which) 
            {
                // No leaves the data unchanged; it only re-applies the tab state, and the dialog
                // closes by itself.
                setUpTabs();                    
            }
            
        } );        
        
        alertDialog.setIcon(android.R.drawable.ic_delete);
        alertDialog.show();
        
    }
    
    @Override
    public void setUpTabs() 
    {
        // Shows the notes tab as the current one and stops it from being tapped again.
        tabNotesImage.setPressed( true );
        tabNotesImage.setClickable( false );
        tabNotesImage.setEnabled( false );
    }

    @Override
    public void setDateView() {
        // This screen has no date bar.
        dateLinearLayout.setVisibility( View.GONE );
        
    }

    @Override
    public void setUpMain() {
      return;
    }

    @Override
    public void setUpNavigationTitle() {
        navigationTitleView.setText( getString( R.string.med_notes ) );   
    }

    @Override
    public void setNavigationAddButtonListener() {
        // The add button opens the editor in add mode, marked by the "isEdit" extra "NO".
        navigationAddButton.setOnClickListener( new Button.OnClickListener() {
    
            @Override
            public void onClick( View v ) 
            {
                singletonAnalyticsLogger.getInstance(). 
                    cAnalytics_TrackEventsToAll( "Actions", kViewControllerID +
                        "_Add Note", null, 0 );
                
                Intent intent = new Intent ( MedNotesActivity.this, 
                        MedNotesAddNavigation.class );
                    
                intent.putExtra( "isEdit", "NO" );
                startActivity ( intent );
            }
        } );
        
    } 
    
    @Override
    public void onPause() {
        try {
            // Clears every row so the next onResume does not add duplicates. The catch covers the
            // case where no row was ever inflated.
            notesArea.setVisibility( View.INVISIBLE );
            notesArea.removeAllViewsInLayout();
        } catch (NullPointerException nullPointer ) {
        }
        super.onPause();
    }
     
}
