/*
 * Whatever the result, marks the owning session as NO_SESSION and only then calls its reset; the
 * result value is ignored.
 */
package unnamed;

final class SessionResetCallback implements Callback
{
    private Session owner;

    SessionResetCallback(Session owner)
    {
        this.owner = owner;
    }

    public final void onResult(Object result)
    {
        this.owner.state = SessionState.NO_SESSION;
        this.owner.reset();
    }
}
