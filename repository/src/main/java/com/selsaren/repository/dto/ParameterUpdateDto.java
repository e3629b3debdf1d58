/*
 * Holds one parameter change set as additions, updates and deletions, generic over the type that
 * names existing entries and the type that carries new content. The static forValues and forKeys
 * build DTOs from any IParameterUpdate: deletions and update sources always become KeyDto, while
 * additions and update targets become PointValueDto or KeyDto depending on the factory. The static
 * toString, equals and hashCode work on the interface, so other implementations can share the same
 * field-by-field identity.
 */
package com.selsaren.repository.dto;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.selsaren.repository.params.IParameterUpdate;
import com.selsaren.repository.persistence.IUpdateRequest;
import com.selsaren.repository.persistence.model.IPointValue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ParameterUpdateDto<Existing, New> implements IParameterUpdate<Existing, New>, Serializable {
    
    private static final long serialVersionUID = 201601261900L;
    
    /** The {@link IParameter} name. */
    @JsonProperty("name")
    protected String parameterName;
    /** The additions. */
    protected List<New> additions;
    /** The updates. */
    protected List<UpdateRequestDto<Existing, New>> updates;
    /** The deletions. */
    protected List<Existing> deletions;
    
    public ParameterUpdateDto() {
        
    }
    
    /**
     * The lists are stored as given and are not copied.
     */
    public ParameterUpdateDto(String parameterName, List<New> additions, List<UpdateRequestDto<Existing, New>> updates, List<Existing> deletions) {
        this.parameterName = parameterName;
        this.additions = additions;
        this.updates = updates;
        this.deletions = deletions;
    }
    
    /**
     * Considering stored/existing elements are {@link PointValueDto}s.
     * 
     * @param update The {@link IParameterUpdate} to convert
     * 
     * @return The newly created {@link IParameterUpdate} DTO.
     */
    public static ParameterUpdateDto<PointValueDto.KeyDto, PointValueDto> forValues(final IParameterUpdate<? extends IPointValue.IKey,? extends IPointValue> update){
        
        ParameterUpdateDto<PointValueDto.KeyDto, PointValueDto> dto = new ParameterUpdateDto<>();
        
        dto.setParameterName(update.getParameterName());
        
        // A null source list leaves the matching field null rather than empty. A DTO converted
        // from a null list is therefore not equal to one built with an empty list.
        if(update.getAdditions() != null){
            dto.additions  = new ArrayList<>(update.getAdditions().size());
            for (IPointValue addition: update.getAdditions()) {
                dto.additions.add(new PointValueDto(addition));
            }
        }
        
        if(update.getUpdates() != null){
            dto.updates = new ArrayList<>(update.getUpdates().size());
            for (IUpdateRequest<? extends IPointValue.IKey, ? extends IPointValue> changes:update.getUpdates()) {
                // Each update request is rebuilt: its source is reduced to a key and its target is
                // copied in full as a PointValueDto.
                dto.updates.add(new UpdateRequestDto<>(new PointValueDto.KeyDto(changes.getFrom()), new PointValueDto(changes.getTo())));
            }
        }
        
        if(update.getDeletions() != null){
            dto.deletions = new ArrayList<>(update.getDeletions().size());
            // Deletions are converted to keys, made from the point value id and the audit id.
            for(IPointValue.IKey deletionKey: update.getDeletions()) {
                dto.deletions.add(new PointValueDto.KeyDto(deletionKey));
            }
        }

        return dto;
    }
    
    /**
     * @param update The {@link IParameterUpdate} to convert
     * 
     * @return The newly created {@link IParameterUpdate} DTO.
     */
    public static ParameterUpdateDto<PointValueDto.KeyDto, PointValueDto.KeyDto> forKeys(final IParameterUpdate<? extends IPointValue.IKey,? extends IPointValue.IKey> update){
        ParameterUpdateDto<PointValueDto.KeyDto, PointValueDto.KeyDto> dto = new ParameterUpdateDto<>();
        
        dto.setParameterName(update.getParameterName());
        
        if(update.getAdditions() != null){
            dto.additions  = new ArrayList<>(update.getAdditions().size());
            for (IPointValue.IKey addition: update.getAdditions()) {
                // Same conversion as forValues, except that additions hold only keys.
                dto.additions .add(new PointValueDto.KeyDto(addition));
            }
        }
        
        if(update.getUpdates() != null){
            dto.updates = new ArrayList<>(update.getUpdates().size());
            for (IUpdateRequest<? extends IPointValue.IKey, ? extends IPointValue.IKey> changes:update.getUpdates()) {
                // Both ends of each update request become KeyDto here, matching the key-only
                // generic type.
                dto.updates.add(new UpdateRequestDto<>(new PointValueDto.KeyDto(changes.getFrom()), new PointValueDto.KeyDto(changes.getTo())));
            }
        }
        
        if(update.getDeletions() != null){
            dto.deletions = new ArrayList<>(update.getDeletions().size());
            for(IPointValue.IKey deletionKey: update.getDeletions()) {
                dto.deletions.add(new PointValueDto.KeyDto(deletionKey));
            }
        }
        
        return dto;
    }
    
    /**
     *{@inheritDoc}
     */
    @Override
    public String getParameterName() {
        return parameterName;
    }
    
    /**
     * @param parameterName
     * @return This as chainable method.
     */
    public ParameterUpdateDto<Existing, New> setParameterName(String parameterName) {
        // Returns this so calls can be chained.
        this.parameterName = parameterName;
        
        return this;
    }
    
    /**
     *{@inheritDoc}
     */
    @Override
    public List<New> getAdditions() {
        return this.additions;
    }
    
    /**
     * @param additions
     * @return This as chainable method.
     */
    public ParameterUpdateDto<Existing, New> setAdditions(List<New> additions) {
        this.additions = additions;
        return this;
    }
    
    /**
     *{@inheritDoc}
     */
    @Override
    public List<UpdateRequestDto<Existing, New>> getUpdates() {
        return this.updates;
    }
    
    /**
     * @param updates
     * @return This as chainable method.
     */
    public ParameterUpdateDto<Existing, New> setUpdates(List<UpdateRequestDto<Existing, New>> updates) {
        this.updates = updates;
        return this;
    }

    /**
     *{@inheritDoc}
     */
    @Override
    public List<Existing> getDeletions() {
        return this.deletions;
    }

    /**
     * @param deletions
     * @return This as chainable method.
     */
    public ParameterUpdateDto<Existing, New> setDeletions(List<Existing> deletions) {
        this.deletions = deletions;
        return this;
    }
    
    /**
     * ToString
     */
    @Override
    public String toString() {
        return ParameterUpdateDto.toString(this);
    }
    
    /**
     * ToString
     * 
     * @param update The {@link IParameterUpdate} to stringify
     */
    public static String toString(final IParameterUpdate<?,?> update){
        // Lists are appended through their own toString, and a null list prints as null.
        final StringBuilder sb = new StringBuilder();
        sb.append(update.getClass().getSimpleName()).append("{");
        sb.append("parameter='").append(update.getParameterName()).append('\'');
        sb.append(", additions=").append(update.getAdditions());
        sb.append(", updates=").append(update.getUpdates());
        sb.append(", deletions=").append(update.getDeletions());
        sb.append('}');
        return sb.toString();
    }
    
    /**
     * Equals check, fast fails on the {@link IParameterUpdate} type.
     */
    @Override
    public boolean equals(Object o) {
        return ParameterUpdateDto.equals(this, o);
    }
    
    /**
     * Equals check, fast fails on the {@link IParameterUpdate} type.
     * 
     * @param update The {@link IParameterUpdate} to compare.
     * @param o The {@link Object}.
     */
    public static boolean equals(final IParameterUpdate<?,?> update, Object o){
        if (update == o) {
            return true;
        }
        // Any IParameterUpdate can match, not only this class. Generic arguments are not checked,
        // so a key-based update and a value-based one can compare equal if their lists are equal.
        if (o == null || o instanceof IParameterUpdate == false) {
            return false;
        }
        
        IParameterUpdate<?, ?>  that = (IParameterUpdate<?, ?> ) o;
        
        // The parameter name is dereferenced directly, so this comparison needs a non-null name on
        // the receiving update.
        if (!update.getParameterName().equals(that.getParameterName())) {
            return false;
        }
        // Objects.equals on lists compares them element by element in order. The same entries in a
        // different order, or a null list against an empty one, make the updates unequal.
        if (!Objects.equals(update.getAdditions(), that.getAdditions())) {
            return false;
        }
        if (!Objects.equals(update.getUpdates(), that.getUpdates())) {
            return false;
        }
        return Objects.equals(update.getDeletions(), that.getDeletions());
    }
    
    /**
     * HashCode of an {@link IParameterUpdate}, uses all it's content hashCodes.
     */
    @Override
    public int hashCode() {
        return ParameterUpdateDto.hashCode(this);
    }
    
    /**
     * HashCode of an {@link IParameterUpdate}, uses all it's content hashCodes.
     * 
     * @param update The {@link IParameterUpdate} to generate the hashCode for.
     */
    public static int hashCode(final IParameterUpdate<?,?> update){
        // For example, name "p" (hash 112) with all three lists null gives 112, then 3472, 107632
        // and finally 3336592. Only the name and the list hashes are used, in the same order as
        // equals.
        int result = update.getParameterName().hashCode();
        result = 31 * result + (Objects.hashCode(update.getAdditions()));
        result = 31 * result + (Objects.hashCode(update.getUpdates()));
        result = 31 * result + (Objects.hashCode(update.getDeletions()));
        return result;
    }
    
}
