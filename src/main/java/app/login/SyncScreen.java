/*
 * Shows a form that runs a SyncTask for a given plan and displays its progress. showSyncScreen
 * remembers the current display, takes over the screen and calls startSync, which either uses
 * stored complete credentials or falls back to a LoginScreen; both routes end in runSyncTask. The
 * task's status reports are moved to the UI thread and turned into a log item and a result line.
 * The callbacks, the command handler and hide share activeTask and changed. hide restores the
 * remembered screen and passes isChanged to onScreenHidden.
 */
package app.login;

import app.core.AppLog;
import app.core.Applicable;
import app.core.TaskExecutor;
import app.io.ServerUrls;
import app.ui3.AppActions;
import app.ui3.AppController;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.Ticker;

import shared.onyx.lang.StringTable;

import fendelor.apps.common.AppContext;

public class SyncScreen
   extends Form
   implements CommandListener, ItemStateListener, Runnable {


    /**
     * The previous screen, shown again when this screen is hidden.
     */
    private Displayable previousScreen;

    private String summaryText;

    private String detailText;

    /**
     * Set from the task's change count when it sends a ROW_REMOTE report; read by isChanged and
     * passed on by hide.
     */
    private boolean changed;

    //----------------------------------------------------------

    private static final Command cancelCommand = AppController.cmdSelect;

    private int stepIndex = 0;

    /**
     * The running task. runSyncTask sets it and the ROW_REMOTE handler clears it, so commandAction
     * asks before cancelling only while it is non-null.
     */
    private SyncTask activeTask = null;

    private ItemList plan;

    public static Command loginCommand;
    /**
     * Status item kept at the top of the form. A ROW_LOCAL report drops this reference, so the
     * next message inserts a fresh item above the old one.
     */
    private StringItem logItem;
    private StringItem contentItem;


    private SyncScreen screen;

    static {

    	loginCommand = new Command("Anmelden", Command.ITEM, 2);
	}

    public SyncScreen(ItemList plan) {

       super("Synchronisieren");

       this.plan = plan;

       setTicker(null);

       // cancelCommand is the shared select command, so commandAction tells it apart from
       // loginCommand by identity.
       addCommand(cancelCommand);

       addCommand(loginCommand);

       setCommandListener(this);

       setItemStateListener(this);

       this.screen = this;


	}

    private void startSync(final Applicable done) throws Exception {

       LoginData cl = LoginData.load();

       // Use stored login data if complete
       if(cl != null && cl.isComplete()) runSyncTask(cl, done);

       // Otherwise open login dialog
       else requestLogin(done);
    }

    private void runSyncTask(final LoginData cl, final Applicable done) throws Exception {

       String url = ServerUrls.getInstance().buildUrl(ServerUrls.serviceRoot);

       //
       // Visualize processing
       //
       deleteAll();
       setTicker(new Ticker("Synchronisiere"));

       if (cl == null || ! cl.isComplete()) {

           throw new Exception("Invalid LoginData!");
       }

       final String username = cl.getUsername();

       final String password = cl.getPassword();

       final SyncTask task =

          activeTask =
             new SyncTask(url,
                          AppContext.getApplication().getDirectory("app"),
                          username, password,
                          plan) {

          // SyncTask.run calls this only when runPlan returns without an exception. done is null
          // when the login command started the run.
          @Override
          protected void onFinished() {

              if (done != null) {

                  done.apply();
              }
          }

          @Override
          protected void onStatus(final int statusMode, final String statusMessage) {

              // Show the status on the screen
              final SyncTask task = this;
              // Form changes are posted through AppController.runOnUi rather than made on the
              // thread that calls onStatus.
              AppController.runOnUi(new Runnable() {

                  @Override
                  public void run() {

                     // SyncTask sends ROW_LOCAL after each transfer. Here it ends the current log
                     // line, so the newest line always sits at index 0.
                     if (statusMode == SyncTask.ROW_LOCAL &&
                         screen.logItem != null) {

                             screen.logItem = null;

                             return;
                         }
                         // ROW_REMOTE arrives after every synced folder, and with an empty message
                         // after a failure in SyncTask.run. A cancel makes report throw, so the
                         // error branch shows the abort message.
                         if (statusMode == SyncTask.ROW_REMOTE)
                         {
                             screen.setTicker(null);

                             String message;

                             if (task.error != null)
                             {
                               AppLog.logError("Fehler beim Daten Abgleichen.\n\n", task.error);
                               message = "Fehler, Vorgang abgebrochen!";
                             }
                             else
                             {
                               message = "Erfolgreich abgeschlossen.";
                             }

                             screen.insertItem(0,
                                new StringItem(null, message));

                             // changed is taken from this run's change count, so isChanged
                             // reflects the finished run.
                             changed = task.getChangeCount() > 0;

                             // The handle is cleared only if no newer task has replaced it, so a
                             // later run's handle is kept.
                             if (activeTask == task) activeTask = null;

                          return;
                       }

                         // Other rows, such as ROW_UP_TO_DATE and ROW_CHANGED, still create the
                         // item but leave its text unset.
                         if (screen.logItem == null)
                         {
                           screen.logItem =
                              new StringItem(null, null);

                           screen.insertItem(0, screen.logItem);
                         }

                         switch (statusMode) {

                             case SyncTask.ROW_LOG:

                                 screen.logItem.setText(statusMessage);

                                 break;

                             case SyncTask.ROW_INFO:

                                 screen.logItem.setText(statusMessage);
                         }
                  }
               });
            }

       };

       TaskExecutor.runDefault(task);
    }

    /**
     * Asks the user for credentials and starts the sync on success.
     */
    private void requestLogin(final Applicable done) {

       final SyncScreen self = this;

       final LoginScreen loginScreen =
          new LoginScreen() {

          @Override
          public void onLoginResult(LoginData cl) {

             // Null or incomplete login data returns without starting a task.
             if (cl == null || !cl.isComplete()) {

                 hide();

                 return;
             }

            // This form is shown again before the task starts, so its status reports land on the
            // visible screen.
            AppController.getPlatform().setCurrent(self);

            try {

                runSyncTask(cl, done);
            }
            catch (Exception e) {

                AppLog.logError("#startSync failed!", e);
            }
          }
       };
       loginScreen.show2();
  	}


	@Override
	public void itemStateChanged(Item item) {
	}


		/**
		 * @return true if the last sync changed local files
		 */
		public boolean isChanged() {

			return changed;
		}


	  /**
	   * Called when the screen is hidden; to be overridden.
	   */
	  protected void onScreenHidden(boolean hasChanged)
	  {
		  // hide always calls this, so any instance that gets hidden must override it.
		  throw new NullPointerException();
	  }

    public void showSyncScreen(final Applicable done) {

      // Saved so that hide can restore it.
      previousScreen = AppController.getPlatform().getCurrent();

      deleteAll();

      AppController.getPlatform().setCurrent(this);

      AppController.setLoadingVisible(true);

       try {
           startSync(done);

       } catch (Exception e) {

           e.printStackTrace();
           AppLog.logError("Daten Abgleich fehlgeschlagen!" + e, e);
       }
  	}

	  @Override
	  public void hide() {

	      setTicker(null);

	      AppController.setLoadingVisible(false);

	      AppController.getPlatform().setCurrent(previousScreen);

	      onScreenHidden(isChanged());
      }


	@Override
	public void commandAction(Command command, Displayable displayable) {

		try {

			     if (command == cancelCommand) {

			      // Ask before cancelling a running sync
			      if (activeTask != null) {

			        final SyncScreen self = this;

			        CommandListener action =
			           new CommandListener() {

			            @Override
			            public void commandAction(Command c, Displayable source) {

			              // Both choices return to this form. Only a confirm while a task is still
			              // running cancels it, which makes SyncTask.report abort on its next
			              // report that is not ROW_REMOTE.
			              if (c == AppActions.cmdConfirm &&
			                  activeTask != null) {

			                activeTask.cancel();
			              }
			              AppController.getPlatform().setCurrent(self);
			            }

			        };
			        AppActions.showPrompt(StringTable.question, StringTable.syncRunningCancel, action);
			      }
			      else {

			        // No task is running, so cancel simply leaves the screen.
			        hide();

			        setTicker(null);
			      }

			    }
			    else if (command == loginCommand)

			      requestLogin(null);

		}
        catch (Exception e) {

          e.printStackTrace();
       }

    }

    //-- Interface Runnable

    @Override
    public void run() {

       // Fills the top item with summaryText as its label and detailText as its text. The item is
       // created once and shared as contentItem. Without a summary, this only removes the ticker.
       if (summaryText != null)
       {
           if (logItem == null)
           {
               insertItem(0, logItem = new StringItem(null, null));
               contentItem = logItem;
           }

           contentItem.setLabel(summaryText);
           contentItem.setText(detailText);
       }
       else

         setTicker(null);
    }
}
