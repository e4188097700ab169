package com.elrorio.inet.file;

import com.elrorio.util.Assert;

/**
 * A bit field representing a generic file access control list (ACL).
 */
public class JAcl {
    /**
     * The ACL type.
     */
    protected final Type type;

    /**
     * The ACL flags.
     */
    protected final Flag flag;

    /**
     * The ACL access mask.
     */
    protected final Mask mask;

    /**
     * A textual user/group specification.
     * Formats:
     * <ul>
     * <li>user@domain</li>
     * <li>group@domain</li>
     * <li>UID</li>
     * <li>GID</li>
     * </ul>
     */
    protected final String who;

    /**
     * Creates a new {@code JAcl} instance.
     *
     * @param type the ACL type.
     * @param flag the ACL flags.
     * @param mask the ACL access mask.
     * @param who a textual user/group specification.
     */
    public JAcl(Type type, Flag flag, Mask mask, String who) {
        // All four parts are required, so a null fails here instead of later in a getter or in
        // toString.
        Assert.notNull(type);
        Assert.notNull(flag);
        Assert.notNull(mask);
        Assert.notNull(who);

        // Flag and Mask are mutable and are stored by reference. Setters called on them after
        // construction still change this ACL, even though these fields are final.
        this.type = type;
        this.flag = flag;
        this.mask = mask;
        this.who = who;
    }

    /**
     * Returns the ACL type.
     *
     * @return the ACL type.
     */
    public Type getType() {
        // Type has no toString of its own, and its instances are compared by identity. Compare the
        // result against the constants, for example ACCESS_DENIED, with ==.
        return type;
    }

    /**
     * Returns the ACL flags.
     *
     * @return the ACL flags.
     */
    public Flag getFlag() {
        // Returns the stored Flag itself, so changing it changes this ACL.
        return flag;
    }

    /**
     * Returns the ACL access mask.
     *
     * @return the ACL access mask.
     */
    public Mask getMask() {
        // Returns the stored Mask itself, so changing it changes this ACL.
        return mask;
    }

    /**
     * Returns a textual user/group specification.
     *
     * @return a textual user/group specification.
     */
    public String getWho() {
        // Returned as given. Nothing checks it against the user@domain, group@domain, UID or GID
        // forms.
        return who;
    }

    /**
     * Returns a textual description for this instance.
     *
     * @return a textual description for this instance.
     */
    public String toString() {
        // Type does not override toString, so the type part prints as the default object text
        // rather than a constant name. Flag and Mask print every field.
        return "JAcl " + "{" +
               "type=" + type +
               ", flag=" + flag +
               ", mask=" + mask +
               ", who='" + who + '\'' +
               '}';
    }

    /**
     * This class represents an {@code ACL's} type.
     */
    public static class Type {
        /**
         * Grants access to the user or group.
         */
        public static final Type ACCESS_ALLOWED = new Type();

        /**
         * Denies access to the user or group.
         */
        public static final Type ACCESS_DENIED = new Type();

        /**
         * Controls logging of successful and failed accesses.
         */
        public static final Type SYSTEM_AUDIT = new Type();

        /**
         * Controls generating alarms upon successful and failed accesses.
         */
        public static final Type SYSTEM_ALARM = new Type();

        /**
         * Creates a new {@code Type} instance.
         */
        protected Type() {
        }
    }

    /**
     * This class represents an {@code ACL Flag}.
     */
    public static class Flag {
        /**
         * Every flag starts false, so a new Flag means no inheritance, no auditing and a non-group
         * who. Only the setters change that. Access is not synchronized.
         */
        private boolean fileInherit;
        private boolean directoryInherit;
        private boolean noPropagateInherit;
        private boolean inheritOnly;
        private boolean successfulAccess;
        private boolean failedAccess;
        /**
         * Nothing ties this flag to the text in who. It can be true while who names a user, and
         * the reverse.
         */
        private boolean identifierGroup;

        /**
         * Sets whether all non-directory files created in this
         * directory will inherit this {@code ACE}.
         *
         * @param fileInherit {@code true} if all non-directory files created in this
         *                    directory will inherit this {@code ACE}; {@code false} otherwise.
         */
        public void setFileInherit(boolean fileInherit) {
            this.fileInherit = fileInherit;
        }

        /**
         * Returns whether all non-directory files created in this
         * directory will inherit this {@code ACE}.
         *
         * @return {@code true} if all non-directory files created in this
         *         directory will inherit this {@code ACE}; {@code false} otherwise.
         */
        public boolean fileInherit() {
            return fileInherit;
        }

        /**
         * Sets whether all directories created in this directory will
         * inherit this {@code ACE}.
         *
         * @param directoryInherit {@code true} if all directories created in this
         *                         directory will inherit this {@code ACE}; {@code false}
         *                         otherwise.
         */
        public void setDirectoryInherit(boolean directoryInherit) {
            this.directoryInherit = directoryInherit;
        }

        /**
         * Returns whether all directories created in this directory will
         * inherit this {@code ACE}.
         *
         * @return {@code true} if all directories created in this directory
         *         will inherit this {@code ACE}; {@code false} otherwise.
         */
        public boolean directoryInherit() {
            return directoryInherit;
        }

        /**
         * Sets whether the {@code ACE} with the {@code InheritOnly} or
         * {@code InheritUp} {@code ACE} is not to be propagated to child
         * objects further down the hierarchy.
         *
         * @param noPropagateInherit {@code true} if the {@code ACE} with the {@code InheritOnly}
         *                     or {@code InheritUp ACE} is not to be propagated
         *                     to child objects further down the hierarchy;
         *                     {@code false} otherwise.
         */
        public void setNoPropagateInherit(boolean noPropagateInherit) {
            // Stored even when neither fileInherit nor directoryInherit is set. No setter here
            // checks combinations of flags.
            this.noPropagateInherit = noPropagateInherit;
        }

        /**
         * Returns whether the {@code ACE} with the {@code InheritOnly} or
         * {@code InheritUp} {@code ACE} is not to be propagated to child
         * objects further down the hierarchy.
         *
         * @return {@code true} if the {@code ACE} with the {@code InheritOnly}
         *         or {@code InheritUp ACE} is not to be propagated to child
         *         objects further down the hierarchy; {@code false}
         *         otherwise.
         */
        public boolean noPropagateInherit() {
            return noPropagateInherit;
        }

        /**
         * Sets whether this is a pure inheritance {@code ACL} and
         * does not apply any further to the current object.
         *
         * @param inheritOnly {@code true} if this is a pure inheritance
         *        {@code ACL} and does not apply any further to the current
         *        object; {@code false} otherwise.
         */
        public void setInheritOnly(boolean inheritOnly) {
            // Accepted with no inherit flag set. Such a Flag is kept exactly as given.
            this.inheritOnly = inheritOnly;
        }

        /**
         * Returns whether this is a pure inheritance {@code ACL} and
         * does not apply any further to the current object.
         *
         * @return {@code true} if this is a pure inheritance {@code ACL} and
         *         does not apply any further to the current object;
         *         {@code false} otherwise.
         */
        public boolean inheritOnly() {
            return inheritOnly;
        }

        /**
         * Sets whether an audit message should be generated for
         * successful access attempts.
         *
         * @param successfulAccess {@code true} if an audit message should be
         *                         generated for successful access attempts;
         *                         {@code false} otherwise.
         */
        public void setSuccessfulAccess(boolean successfulAccess) {
            // Both audit flags may be true together. They are stored whatever the owning ACL's
            // type is, including ACCESS_ALLOWED.
            this.successfulAccess = successfulAccess;
        }

        /**
         * Returns whether an audit message should be generated for
         * successful access attempts.
         *
         * @return {@code true} if an audit message should be generated for
         *         successful access attempts; {@code false} otherwise.
         */
        public boolean successfulAccess() {
            return successfulAccess;
        }

        /**
         * Sets whether an audit message should be generated for
         * failed access attempts.
         *
         * @param failedAccess {@code true} if an audit message should be
         *                     generated for failed access attempts; {@code false}
         *                     otherwise.
         */
        public void setFailedAccess(boolean failedAccess) {
            this.failedAccess = failedAccess;
        }

        /**
         * Returns whether an audit message should be generated for
         * failed access attempts.
         *
         * @return {@code true} if an audit message should be generated for
         *         failed access attempts; {@code false} otherwise.
         */
        public boolean failedAccess() {
            return failedAccess;
        }

        /**
         * Sets whether the {@code WHO} field of the {@code ACE} is a group.
         *
         * @param identifierGroup {@code true} if the {@code WHO} field of the
         *                        {@code ACE} is a group; {@code false} if the {@code WHO} field
         *                        of the {@code ACE} is not a group.
         */
        public void setIdentifierGroup(boolean identifierGroup) {
            // Set this together with a group-style who, for example group@domain or a GID. The
            // class keeps the two consistent in no way.
            this.identifierGroup = identifierGroup;
        }

        /**
         * Returns whether the {@code WHO} field of the {@code ACE} is
         * a group.
         *
         * @return {@code true} if the {@code WHO} field of the {@code ACE}
         *         is a group; {@code false} otherwise.
         */
        public boolean identifierGroup() {
            return identifierGroup;
        }

        /**
         * Returns a textual description for this instance.
         *
         * @return a textual description for this instance.
         */
        public String toString() {
            // Flag names and their order here are fixed text. Code that parses this output depends
            // on them.
            return "Flag " + "{" +
                   "fileInherit=" + fileInherit +
                   ", directoryInherit=" + directoryInherit +
                   ", noPropagateInherit=" + noPropagateInherit +
                   ", inheritOnly=" + inheritOnly +
                   ", successfulAccess=" + successfulAccess +
                   ", failedAccess=" + failedAccess +
                   ", identifierGroup=" + identifierGroup +
                   '}';
        }
    }

    /**
     * This class represents an {@code ACE} mask.
     */
    public static class Mask {
        /**
         * Every permission starts false, so a new Mask grants nothing until a setter is called.
         * JFileInputStream relies on this: it sets only readData.
         */
        private boolean readData;
        /**
         * Kept apart from readData. Setting one never sets the other, so a caller wanting both
         * must set both.
         */
        private boolean listDirectory;
        private boolean writeData;
        /**
         * Kept apart from writeData. Each of these paired bits must be set on its own.
         */
        private boolean addFile;
        private boolean appendData;
        /**
         * Kept apart from appendData. Setting appendData does not grant this.
         */
        private boolean addSubdirectory;
        private boolean readNamedAttrs;
        private boolean writeNamedAttrs;
        /**
         * Only this flag is stored for execute. No other mask bit is derived from it.
         */
        private boolean execute;
        /**
         * Kept apart from delete, which is stored in its own field.
         */
        private boolean deleteChild;
        private boolean readAttributes;
        private boolean writeAttributes;
        private boolean delete;
        private boolean readAcl;
        private boolean writeAcl;
        private boolean writeOwner;
        private boolean synchronize;

        /**
         * Sets whether this {@code ACE} allows the {@code ReadData}
         * permission.
         *
         * @param readData {@code true} if this {@code ACE} allows the
         *                 {@code ReadData} permission; {@code false} otherwise.
         */
        public void setReadData(boolean readData) {
            // Stores the value only. listDirectory keeps its own value.
            this.readData = readData;
        }

        /**
         * Returns whether this {@code ACE} allows the {@code ReadData}
         * permission.
         *
         * @return {@code true} if this {@code ACE} allows the {@code ReadData}
         *         permission; {@code false} otherwise.
         */
        public boolean readData() {
            return readData;
        }

        /**
         * Sets whether this {@code ACE} allows the
         * {@code ListDirectory} permission.
         *
         * @param listDirectory {@code true} if this {@code ACE} allows the
         *                      {@code ListDirectory} permission; {@code false} otherwise.
         */
        public void setListDirectory(boolean listDirectory) {
            this.listDirectory = listDirectory;
        }

        /**
         * Returns whether this {@code ACE} allows the {@code ListDirectory}
         * permission.
         *
         * @return {@code true} if this {@code ACE} allows the
         *         {@code ListDirectory} permission; {@code false} otherwise.
         */
        public boolean listDirectory() {
            return listDirectory;
        }

        /**
         * Sets whether this {@code ACE} allows the {@code WriteData}
         * permission.
         *
         * @param writeData {@code true} if this {@code ACE} allows the
         *                  {@code WriteData} permission; {@code false} otherwise.
         */
        public void setWriteData(boolean writeData) {
            // Stores the value only. addFile and appendData keep their own values.
            this.writeData = writeData;
        }

        /**
         * Returns whether this {@code ACE} allows the {@code WriteData}
         * permission.
         *
         * @return {@code true} if this {@code ACE} allows the {@code WriteData}
         *         permission; {@code false} otherwise.
         */
        public boolean writeData() {
            return writeData;
        }

        /**
         * Sets whether this {@code ACE} allows the {@code AddFile}
         * permission.
         *
         * @param addFile {@code true} if this {@code ACE} allows the
         * {@code AddFile} permission; {@code false} otherwise.
         */
        public void setAddFile(boolean addFile) {
            this.addFile = addFile;
        }

        /**
         * Returns whether this {@code ACE} allows the {@code AddFile}
         * permission.
         *
         * @return {@code true} if this {@code ACE} allows the {@code AddFile}
         *         permission; {@code false} otherwise.
         */
        public boolean addFile() {
            return addFile;
        }

        /**
         * Sets whether this {@code ACE} allows the {@code AppendData}
         * permission.
         *
         * @param appendData {@code true} if this {@code ACE} allows the
         * {@code AppendData} permission; {@code false} otherwise.
         */
        public void setAppendData(boolean appendData) {
            this.appendData = appendData;
        }

        /**
         * Returns whether this {@code ACE} allows the {@code AppendData}
         * permission.
         *
         * @return {@code true} if this {@code ACE} allows the
         * {@code AppendData} permission; {@code false} otherwise.
         */
        public boolean appendData() {
            return appendData;
        }

        /**
         * Sets whether this {@code ACE} allows the {@code AddSubdirectory}
         * permission.
         *
         * @param addSubdirectory {@code true} if this {@code ACE} allows the
         *                        {@code AddSubdirectory} permission; {@code false} otherwise.
         */
        public void setAddSubdirectory(boolean addSubdirectory) {
            this.addSubdirectory = addSubdirectory;
        }

        /**
         * Returns whether this {@code ACE} allows the
         * {@code AddSubdirectory} permission.
         *
         * @return {@code true} if this {@code ACE} allows the
         *         {@code AddSubdirectory} permission; {@code false} otherwise.
         */
        public boolean addSubdirectory() {
            return addSubdirectory;
        }

        /**
         * Sets whether this {@code ACE} allows the {@code ReadNamedAttrs}
         * permission.
         *
         * @param readNamedAttrs {@code true} if this {@code ACE} allows the
         *                       {@code ReadNamedAttrs} permission; {@code false} otherwise.
         */
        public void setReadNamedAttrs(boolean readNamedAttrs) {
            this.readNamedAttrs = readNamedAttrs;
        }

        /**
         * Returns whether this {@code ACE} allows the
         * {@code ReadNamedAttrs} permission.
         *
         * @return {@code true} if this {@code ACE} allows the
         *         {@code ReadNamedAttrs} permission; {@code false} otherwise.
         */
        public boolean readNamedAttrs() {
            return readNamedAttrs;
        }

        /**
         * Sets whether this {@code ACE} allows the {@code WriteNamedAttrs}
         * permission.
         *
         * @param writeNamedAttrs {@code true} if this {@code ACE} allows the
         *                        {@code WriteNamedAttrs} permission; {@code false} otherwise.
         */
        public void setWriteNamedAttrs(boolean writeNamedAttrs) {
            this.writeNamedAttrs = writeNamedAttrs;
        }

        /**
         * Returns whether this {@code ACE} allows the
         * {@code WriteNamedAttrs} permission.
         *
         * @return {@code true} if this {@code ACE} allows the
         *         {@code WriteNamedAttrs} permission; {@code false} otherwise.
         */
        public boolean writeNamedAttrs() {
            return writeNamedAttrs;
        }

        /**
         * Sets whether this {@code ACE} allows the {@code Execute}
         * permission.
         *
         * @param execute {@code true} if this {@code ACE} allows the
         *                {@code Execute} permission; {@code false} otherwise.
         */
        public void setExecute(boolean execute) {
            this.execute = execute;
        }

        /**
         * Returns whether this {@code ACE} allows the
         * {@code Execute} permission.
         *
         * @return {@code true} if this {@code ACE} allows the {@code Execute}
         *         permission; {@code false} otherwise.
         */
        public boolean execute() {
            return execute;
        }

        /**
         * Sets whether this {@code ACE} allows the {@code DeleteChild}
         * permission.
         *
         * @param deleteChild {@code true} if this {@code ACE} allows the
         *                    {@code DeleteChild} permission; {@code false} otherwise.
         */
        public void setDeleteChild(boolean deleteChild) {
            this.deleteChild = deleteChild;
        }

        /**
         * Returns whether this {@code ACE} allows the
         * {@code DeleteChild} permission.
         *
         * @return {@code true} if this {@code ACE} allows the
         *         {@code DeleteChild} permission; {@code false} otherwise.
         */
        public boolean deleteChild() {
            return deleteChild;
        }

        /**
         * Sets whether this {@code ACE} allows the {@code ReadAttributes}
         * permission.
         *
         * @param readAttributes {@code true} if this {@code ACE} allows the
         *                       {@code ReadAttributes} permission; {@code false} otherwise.
         */
        public void setReadAttributes(boolean readAttributes) {
            this.readAttributes = readAttributes;
        }

        /**
         * Returns whether this {@code ACE} allows the
         * {@code ReadAttributes} permission.
         *
         * @return {@code true} if this {@code ACE} allows the
         *         {@code ReadAttributes} permission; {@code false} otherwise.
         */
        public boolean readAttributes() {
            return readAttributes;
        }

        /**
         * Sets whether this {@code ACE} allows the {@code WriteAttributes}
         * permission.
         *
         * @param writeAttributes {@code true} if this {@code ACE} allows the
         *                        {@code WriteAttributes} permission; {@code false} otherwise.
         */
        public void setWriteAttributes(boolean writeAttributes) {
            this.writeAttributes = writeAttributes;
        }

        /**
         * Returns whether this {@code ACE} allows the
         * {@code WriteAttributes} permission.
         *
         * @return {@code true} if this {@code ACE} allows the
         *         {@code WriteAttributes} permission; {@code false} otherwise.
         */
        public boolean writeAttributes() {
            return writeAttributes;
        }

        /**
         * Sets whether this {@code ACE} allows the {@code Delete}
         * permission.
         *
         * @param delete {@code true} if this {@code ACE} allows the
         *               {@code Delete} permission; {@code false} otherwise.
         */
        public void setDelete(boolean delete) {
            // Independent of deleteChild. Both can be true, false or mixed.
            this.delete = delete;
        }

        /**
         * Returns whether this {@code ACE} allows the {@code Delete}
         * permission.
         *
         * @return {@code true} if this {@code ACE} allows the {@code Delete}
         *         permission; {@code false} otherwise.
         */
        public boolean delete() {
            return delete;
        }

        /**
         * Sets whether this {@code ACE} allows the {@code ReadAcl}
         * permission.
         *
         * @param readAcl {@code true} if this {@code ACE} allows the
         *                {@code ReadAcl} permission; {@code false} otherwise.
         */
        public void setReadAcl(boolean readAcl) {
            this.readAcl = readAcl;
        }

        /**
         * Returns whether this {@code ACE} allows the {@code ReadAcl}
         * permission.
         *
         * @return {@code true} if this {@code ACE} allows the {@code ReadAcl}
         *         permission; {@code false} otherwise.
         */
        public boolean readAcl() {
            return readAcl;
        }

        /**
         * Sets whether this {@code ACE} allows the {@code WriteAcl}
         * permission.
         *
         * @param writeAcl {@code true} if this {@code ACE} allows the
         *                 {@code WriteAcl} permission; {@code false} otherwise.
         */
        public void setWriteAcl(boolean writeAcl) {
            this.writeAcl = writeAcl;
        }

        /**
         * Returns whether this {@code ACE} allows the {@code WriteAcl}
         * permission.
         *
         * @return {@code true} if this {@code ACE} allows the {@code WriteAcl}
         *         permission; {@code false} otherwise.
         */
        public boolean writeAcl() {
            return writeAcl;
        }

        /**
         * Sets whether this {@code ACE} allows the {@code WriteOwner}
         * permission.
         *
         * @param writeOwner {@code true} if this {@code ACE} allows the
         * {@code WriteOwner} permission; {@code false} otherwise.
         */
        public void setWriteOwner(boolean writeOwner) {
            this.writeOwner = writeOwner;
        }

        /**
         * Returns whether this {@code ACE} allows the {@code WriteOwner}
         * permission.
         *
         * @return {@code true} if this {@code ACE} allows the
         * {@code WriteOwner} permission; {@code false} otherwise.
         */
        public boolean writeOwner() {
            return writeOwner;
        }

        /**
         * Sets whether this {@code ACE} allows the {@code Synchronize}
         * permission.
         *
         * @param synchronize {@code true} if this {@code ACE} allows the
         *                    {@code Synchronize} permission; {@code false} otherwise.
         */
        public void setSynchronize(boolean synchronize) {
            this.synchronize = synchronize;
        }

        /**
         * Returns whether this {@code ACE} allows the {@code Synchronize}
         * permission.
         *
         * @return {@code true} if this {@code ACE} allows the
         *         {@code Synchronize} permission; {@code false} otherwise.
         */
        public boolean synchronize() {
            return synchronize;
        }

        /**
         * Returns a textual description for this instance.
         *
         * @return a textual description for this instance.
         */
        public String toString() {
            // Field names and their order here are fixed text. Code that parses this output
            // depends on them.
            return "Mask " + "{" +
                   "readData=" + readData +
                   ", listDirectory=" + listDirectory +
                   ", writeData=" + writeData +
                   ", addFile=" + addFile +
                   ", appendData=" + appendData +
                   ", addSubdirectory=" + addSubdirectory +
                   ", readNamedAttrs=" + readNamedAttrs +
                   ", writeNamedAttrs=" + writeNamedAttrs +
                   ", execute=" + execute +
                   ", deleteChild=" + deleteChild +
                   ", readAttributes=" + readAttributes +
                   ", writeAttributes=" + writeAttributes +
                   ", delete=" + delete +
                   ", readAcl=" + readAcl +
                   ", writeAcl=" + writeAcl +
                   ", writeOwner=" + writeOwner +
                   ", synchronize=" + synchronize +
                   '}';
        }
    }
}
