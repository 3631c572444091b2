/**
 * Callbacks told when a Tracker view is shown or hidden.
 */
public interface ViewListener {
   void onShow(Tracker view);

   void onHide(Tracker view);
}
