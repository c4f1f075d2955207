package factories;

/**
 * Base of the singleton factories that create the program's interchangeable components.
 */
public abstract class ComponentFactory {
}
