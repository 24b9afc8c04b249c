package contact

interface ContactSaveListener {
    fun onSaveSuccess(name: String?)

    /**
     * Called for each field saved, before onSaveSuccess.
     */
    fun onContactInfo(name: String?, field: String?, value: String?) {}
}
