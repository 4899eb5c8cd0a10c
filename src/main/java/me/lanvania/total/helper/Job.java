package me.lanvania.total.helper;

/**
 * A piece of work that carries one argument. As a Runnable it runs doInBackground with that
 * argument on whatever thread runs it (a worker, or a dialog's button).
 */
public abstract class Job implements Runnable {
    private final Object args;

    public Job() {
        this(null);
    }

    public Job(Object args) {
        this.args = args;
    }

    public abstract void doInBackground(Object args);

    @Override
    public void run() {
        doInBackground(args);
    }
}
