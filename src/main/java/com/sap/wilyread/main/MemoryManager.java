package com.sap.wilyread.main;

/**
 * Takes care of the memory statistics, which is
 * mainly available on the GUI
 * 
 */
public class MemoryManager 
{
    /**
     * Created on the first getInstance() call and reused afterwards.
     */
    private static MemoryManager instance = null;
    private MemoryDisplay memoryDisplay = null;
    
    private MemoryManager() 
    {}

    /**
     * Call this method to get the singleton instance of the MemoryManager.
     * @return instance of MemoryManager
     */
    public static MemoryManager getInstance() 
    {
            if (MemoryManager.instance == null) {
            	MemoryManager.instance = new MemoryManager();
            }
            return MemoryManager.instance;
    }

    /**
     * Use this method to register the GUI part and start monitoring.
     * @param newMemoryDisplay
     */
    public void start(MemoryDisplay newMemoryDisplay) 
    {
    	// check if memoryDisplay object is valid
    	if (newMemoryDisplay == null)
    	{
            // A display is required, because updateMetrics dereferences it on every poll.
            throw new IllegalArgumentException("Memory display cannot be null!");
    	}
    	// save reference of the memoryDisplay interface implementation
    	this.memoryDisplay = newMemoryDisplay;
    	
    	// start the monitoring thread
        Thread t = new Thread(new Runnable() {
        	@Override
        	public void run()
        	{
        		// Polls every 500 ms for as long as the program runs. An interrupt is ignored and
        		// the loop continues. The display is updated from this thread, not from the Swing
        		// event thread.
        		while (true)
        		{
        			updateMetrics();
        			try {
    					Thread.sleep(500);
    				} catch (InterruptedException e) {}
        		}
        	}
        });
        t.start();
    }

    /**
     * This method fetches the new memory statistics and 
     * notifies the implementer of the MemoryDisplay to refresh.
     */
    public void updateMetrics() 
    {
        // Values are whole MiB, and integer division truncates: 1,572,864,000 bytes / 1024 / 1024
        // = 1500.
        long totalMem = Runtime.getRuntime().totalMemory() / 1024 / 1024;
        long freeMem = Runtime.getRuntime().freeMemory() / 1024 / 1024;        
        long maxMem = Runtime.getRuntime().maxMemory() / 1024 / 1024;
        // notify given memoryDisplay object
        this.memoryDisplay.updateMetrics(totalMem, freeMem, maxMem);
    }
    
    /**
     * Set, if hard update mode should be active
     * @param value
     */
    public void setHardUpdateMode(boolean value)
    {
    	// Before start() registers a display, the mode change is ignored.
    	if (memoryDisplay != null)
    		// notify given memoryDisplay object
    		this.memoryDisplay.setHardUpdateMode(value);
    }
    
    /**
     * Interface, which have to implemented to get mem info.
     */
    public interface MemoryDisplay
    {
    	/**
    	 * All three values are in megabytes.
    	 */
    	public void updateMetrics(final long thisTotalMem, final long thisFree, final long thisMaxMem);
    	/**
    	 * Sets whether the display should work in hard-update mode.
    	 */
    	public void setHardUpdateMode(boolean value);
    }
}
