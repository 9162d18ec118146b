package app.work

/** The value that workerCollect is handed; it carries nothing of its own. */
class Holder
