package ro.evvono.dvt.ai;

import java.util.HashSet;
import java.util.Set;

public enum BooleanContextClauses implements ContextClause<Boolean> {
    
    /*
     * Context clause indicating if the current chat session contents are displayed in the Conversation View.
     */
    IS_CONVERSATION_DISPLAYED(true),

    /*
     * Context clause indicating if the list of saved blueprints is displayed in the Blueprints View.
     */
    IS_BLUEPRINTS_DISPLAYED(false),
    
    /*
     * Context clause indicating if the AI extension is enabled and listening for user inputs.
     */
    IS_AI_ENABLED(false);
    
    private Boolean value;
    private Set<ContextChangeListener<Boolean>> contextChangeListeners = new HashSet<>(1);
    
    private BooleanContextClauses(Boolean defaultValue) {
        this.value = defaultValue;
    }
    
    // Methods

    @Override
    public void addContextChangeListener(ContextChangeListener<Boolean> contextChangedListener) {
        // Listeners live in the enum constant, so they are shared for the whole session; a
        // listener that is never removed stays registered.
        contextChangeListeners.add(contextChangedListener);        
    }

    @Override
    public void removeContextChangeListener(ContextChangeListener<Boolean> contextChangeListener) {
        if (contextChangeListener == null) {
            return;
        }
        
        contextChangeListeners.remove(contextChangeListener);
    }

    @Override
    public void updateValue(Boolean value) {
        // Listeners receive the old and new values before the field changes, so getValue() called
        // inside a listener still returns the old value. Listeners are notified even when the
        // value is unchanged.
        for (ContextChangeListener<Boolean> contextChangeListener : contextChangeListeners) {
            contextChangeListener.contextChanged(this.value, value);
        }
        this.value = value;
    }

    @Override
    public Boolean getValue() {
        return value;
    }

}
