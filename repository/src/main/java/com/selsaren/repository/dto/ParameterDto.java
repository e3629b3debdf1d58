/*
 * Carries a parameter name and its point values as PointValueDto objects. It can be built from any
 * IParameter by copying each of its values into a new PointValueDto. The interface getter exposes
 * a read-only view, while the raw getter returns the backing list itself.
 */
package com.selsaren.repository.dto;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.selsaren.repository.params.IParameter;
import com.selsaren.repository.persistence.model.IPointValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ParameterDto implements IParameter {
    
    /** Parameter name */
    protected String name;
    /** Parameter values */
    protected List<PointValueDto> pointValues;
    
    public ParameterDto() {
        
    }
    
    public ParameterDto(String name, List<PointValueDto> pointValues) {
        this.name = name;
        this.pointValues = pointValues;
    }
    
    public ParameterDto(IParameter parameter) {
        this.name = parameter.getName();
        List<? extends IPointValue> values = parameter.getPointValues();
        // Presized to the source count because exactly one DTO is added per source value.
        this.pointValues = new ArrayList<>(values.size());
        for(IPointValue value:values) {
            pointValues.add(new PointValueDto(value));
        }
    }
    
    @Override
    public String getName() {
        return this.name;
    }
    
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public  List<IPointValue> getPointValues() {
        // The view reflects later changes made through getRawPointValues or setPointValues, but
        // callers cannot modify the list through it.
        return Collections.unmodifiableList(pointValues);
    }
    
    /**
     * Excluded from JSON so the values are serialized once, through getPointValues.
     */
    @JsonIgnore
    public List<PointValueDto> getRawPointValues() {
        return pointValues;
    }
    
    public void setPointValues(List<PointValueDto> pointValues) {
        this.pointValues = pointValues;
    }
}
