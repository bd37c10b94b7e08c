package unnamed;

/**
 * A scripted step of a level and the event it raises.
 */
class Stage
{
    int eventId;
}
