package Acme;

/// An abstract way of scheduling a task.
// <P>
// This class will be instantiated with either a Runnable
// object, or with only a period and overridden.

public class Task
	implements Runnable
	{

	// Constructor.  Creates a Task with the specified period.
	public Task( long msPeriod )
		{
		// Without a Runnable, run() throws unless a subclass overrides it.
		this( null, msPeriod );
		}

	// Constructor.  Creates a Task with the specified Runnable and period.
	public Task( Runnable runnable, long msPeriod )
		{
		this.runnable = runnable;
		this.msPeriod = msPeriod;
		// The constructor both builds the runner and registers with TaskTimer, so every instance
		// is scheduled on creation.
		runner = new TaskRunner( this );
		TaskTimer.add( this );
		}


	protected Runnable runnable;

	protected long msPeriod;

	protected TaskRunner runner;

	protected long nextRun;


	public String toString()
		{
		return "Task(period:" + msPeriod + " ms, nextrun:" + nextRun + " ms)";
		}


	public void run()
		{
		// A null runnable with no override is reported as a RuntimeException.
		if ( runnable == null )
			throw new RuntimeException();
		runnable.run();
		}

	public synchronized void deschedule()
		{
		TaskTimer.deschedule( this );
		}

	}
