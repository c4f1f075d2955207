/*
 * Maps a dialog's commands onto the two native buttons of an Android AlertDialog. filterUnused
 * keeps commands by style and sorts them by flags, highest first. setupDialogButtons then gives
 * each command its own button when there are at most two. With three or more, the first command
 * takes the positive button and the negative button becomes an options button. The commands that
 * did not fit are returned so the caller can offer them through that options button.
 */
package javax.microedition.lcdui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import app.core.Comparison;
import app.core.ObjectList;

import java.util.Vector;

import shared.onyx.lang.StringTable;

public final class AlertButtonHelper {
	/**
	 * Keeps a command when its style is not in flagsToSkip and, if flagsToInclude is non-null, is
	 * in flagsToInclude; a null flagsToSkip skips nothing. The survivors are sorted by getFlags in
	 * descending order, so flags 3, 7, 5 come out as 7, 5, 3.
	 */
	public static ObjectList<Command> filterUnused( Vector<Command> nativeButtons, int[] flagsToSkip, int[] flagsToInclude ) // list of flags
	{
		ObjectList<Command> filteredSorted = new ObjectList<>();
		for( Command item: nativeButtons )
		{
			if( ! AlertButtonHelper.contains(flagsToSkip, item.getStyle()))
			{
				if( flagsToInclude == null || AlertButtonHelper.contains(flagsToInclude, item.getStyle()) )
				{
					filteredSorted.add( item );
				}
			}
		}
		filteredSorted.sort(new Comparison()
		{
			@Override
			public int compare(Object o1, Object o2) {
				Command item1 = (Command)o1;
				Command item2 = (Command)o2;
				return item2.getFlags() - item1.getFlags();
			}
		});

		return filteredSorted;
	}

	/**
	 *
	 * @param dialog  Native Android Alert dialog
	 * @param nativeButtons all buttons, defined for a dialog.
	 * @param itemToProduce fallback action, if no special one is defined
	 * @param listener listener of user interaction
	 */
	public static Vector<Command> setupDialogButtons(AlertDialog dialog, Vector<Command> nativeButtons, Command itemToProduce, CommandListener listener )
	{
		// Only commands of style 1 are kept, with nothing skipped.
		ObjectList<Command> filteredSorted = filterUnused(nativeButtons, null, new int[]{1});
		// itemToProduce is used only when no command of style 1 exists.
		if( filteredSorted.size() == 0 && itemToProduce != null )
		{
			// there is only one item
			filteredSorted.add( itemToProduce );
		}

		// Registers both buttons with placeholder labels so the dialog has them; configureButton
		// replaces the text and click handler.
		if( filteredSorted.size() > 0 ) {
			// create default buttons first
            dialog.setButton(DialogInterface.BUTTON_POSITIVE, "NotUsed", (DialogInterface.OnClickListener) null);
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NotUsed", (DialogInterface.OnClickListener) null);
		}

        Button posButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        Button negButton = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
		Button[] buttons = new Button[]{posButton, negButton};

		// Both buttons start hidden, and only the ones configured below become visible again; the
		// null checks cover getButton returning null.
		for( Button button: buttons){
			if(button != null) {
				button.setVisibility(View.INVISIBLE);
			}
		}

		// configure all buttons available
		int cnt = (filteredSorted.size() <= 2) ? filteredSorted.size() : 1;
		// cnt is the number of commands that get their own button. Two commands map to positive
		// then negative in sorted order; three commands give cnt 1, so only the first is placed
		// here.
		for( int i = 0; i<cnt; i++)
        {
            // Final copy so the anonymous listener captures this loop's command.
            final Command item = filteredSorted.elementAt(i);
			configureButton(buttons[i], item.getLabel(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.commandAction(item, null);
                }
            });
        }

		Vector<Command> toReturn = new Vector<>();
		// remaining items are reached through the second button
		if( cnt < filteredSorted.size())
		{
			for( int i = cnt; i < filteredSorted.size(); i++ )
			{
				toReturn.add( filteredSorted.get( i ));
			}
			// The options button reports a null command, so the listener must tell it apart from a
			// real command and show the returned list.
			configureButton( buttons[1], StringTable.options, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.commandAction(null, null);
                }
            });
		}
		// Empty when every command got its own button.
		return toReturn;
	}

	/**
	 * A null array matches nothing.
	 */
	private static boolean contains(int[] flags, int value )
	{
		if( flags == null ) return false;
		for( int flag: flags)
		{
			if( flag == value ) return true;
		}
		return false;
	}

	/**
	 * A null button is skipped silently.
	 */
	private static void configureButton(Button button, String text, View.OnClickListener listener){
		if(button != null) {
			button.setVisibility(View.VISIBLE);
			button.setText(text);
			button.setOnClickListener(listener);
		}
	}
}
