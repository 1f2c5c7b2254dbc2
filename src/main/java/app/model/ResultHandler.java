package app.model;

import app.async.SuspendTask;
import app.callbacks.ResultCallback;
import app.result.Done;
import app.result.Failure;
import app.util.Checks;

/**
 * One task with two behaviours, chosen by kind. Kind 0 forwards a MessageInbox to the callback.
 * Any other kind maps a Throwable through it.
 */
public final class ResultHandler extends SuspendTask implements ResultCallback
{
    public final int kind;

    public final ResultCallback function;

    public ResultHandler(int kind, ResultCallback callback)
    {
        super(1);

        this.kind = kind;
        this.function = callback;
    }

    @Override
    public final Object invoke(final Object object)
    {
        switch (this.kind)
        {
            case 0 ->
            {
                MessageInbox message = (MessageInbox) object;
                final ResultCallback function = this.function;

                function.invoke(message);

                return Done.INSTANCE;
            }

            default ->
            {
                // If the callback throws, returns a non-Throwable, or returns null (which fails at
                // getMessage), the catch wraps the error as a Failure.
                Throwable cause = (Throwable) object;
                Object result;

                try
                {
                    final ResultCallback function = this.function;
                    Throwable mapped = (Throwable) function.invoke(cause);
                    result = mapped;

                    // Only keep the mapped throwable if it carries the original message.
                    if (!Checks.areEqual(cause.getMessage(), mapped.getMessage()) && !Checks.areEqual(mapped.getMessage(), cause.toString()))
                    {
                        result = null;
                    }
                }
                catch (Throwable e2)
                {
                    result = Checks.createFailure(e2);
                }

                // Yields the mapped throwable, or null when the messages did not match or the
                // mapping failed.
                return (Throwable) (!(result instanceof Failure) ? result : null);
            }
        }
    }
}
